/*
 * Walks the forgot-password flow through the screens: from login to the recovery page, then a new
 * password, captcha and OTP, and back to login, where only the new password works. An unknown
 * phone keeps the player on the recovery page with the server's message.
 */
package ai.soldavik.fid.presentation

import ai.soldavik.fid.FIDResult
import ai.soldavik.fid.R
import ai.soldavik.fid.SCREEN
import ai.soldavik.fid.SdkTest
import ai.soldavik.fid.common.widget.EditTextView
import ai.soldavik.fid.presentation.forgotpassword.ForgotPasswordFragment
import ai.soldavik.fid.presentation.forgotpassword.createpass.ForgotPasswordCreatePassFragment
import ai.soldavik.fid.presentation.login.LoginFragment
import ai.soldavik.fid.presentation.otp.OtpFragment
import android.view.View
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ForgotPasswordTest : SdkTest() {

    /** Login screen → "forgot password" → the phone confirmed. */
    private fun askToRecover(number: String) {
        open(SCREEN.LOGIN)
        waitUntil { view<TextView>(R.id.tvPhoneInputFlagName).text.isNotEmpty() }
        // The register row's right-hand text leads to the recovery page, so the click goes to that
        // inner view.
        view<View>(R.id.lrtvLoginRegister).findViewById<View>(R.id.tvLeftRightTvRightText).performClick()
        // The recovery page loads its own country list, so the test waits for both its arrival and
        // the filled flag name.
        waitUntil { screen() is ForgotPasswordFragment && view<TextView>(R.id.tvPhoneInputFlagName).text.isNotEmpty() }
        type(R.id.edtPhoneInputPhoneNumber, number)
        click(R.id.btnForgotPasswordConfirm)
    }

    private fun logIn(password: String) {
        view<EditTextView>(R.id.etvLoginPassword).content = password
        click(R.id.btnLoginConfirm)
    }

    @Test
    fun recoversThePasswordAndLogsInWithTheNewOne() {
        server.createAccount("84916000001", "oldpass1")
        askToRecover("0916000001")
        waitUntil { screen() is ForgotPasswordCreatePassFragment }
        view<EditTextView>(R.id.etvForgotPasswordCreatePass).content = "newpass2"
        click(R.id.btnForgotPasswordCreatePassConfirm)
        solveCaptcha()
        waitUntil { screen() is OtpFragment }
        type(R.id.pvOtp, server.lastOtp("84916000001")!!)
        waitUntil { screen() is LoginFragment }
        type(R.id.edtPhoneInputPhoneNumber, "0916000001")
        logIn("oldpass1")
        // After the reset, the old password must be refused.
        waitUntil { alertText() == "wrong phone number or password" }
        // Waiting for the alert to clear before trying again keeps the later steps from reading
        // the refusal's alert.
        waitUntil { alertText() == null }
        logIn("newpass2")
        finishIntoGame()
        assertEquals(FIDResult.RESULT_TYPE.SUCCESS, game.result?.type)
        assertEquals("84916000001", game.result?.data?.profile?.phoneNumber)
    }

    @Test
    fun anUnknownPhoneShowsTheServersMessage() {
        askToRecover("0916000002")
        waitUntil { alertText() != null }
        assertEquals("phone number not registered", alertText())
        assertTrue(screen() is ForgotPasswordFragment)
        // The activity is not finishing, so nothing is handed back to the game.
        assertFalse(activity.isFinishing)
    }
}
