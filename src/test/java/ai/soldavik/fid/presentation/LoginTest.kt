/*
 * Logs in with phone and password through the login screen against the stub server, once with a
 * valid password and once with a wrong one. The wrong password must show the server's message,
 * reach the login board observer and leave the SDK open.
 */
package ai.soldavik.fid.presentation

import ai.soldavik.fid.FID
import ai.soldavik.fid.FIDResult
import ai.soldavik.fid.R
import ai.soldavik.fid.SCREEN
import ai.soldavik.fid.SdkTest
import ai.soldavik.fid.common.widget.EditTextView
import ai.soldavik.fid.presentation.login.LoginBoard
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class LoginTest : SdkTest() {

    private fun logIn(number: String, password: String) {
        open(SCREEN.LOGIN)
        // the country list loads, and with it the default dial code
        waitUntil { view<TextView>(R.id.tvPhoneInputFlagName).text.isNotEmpty() }
        type(R.id.edtPhoneInputPhoneNumber, number)
        view<EditTextView>(R.id.etvLoginPassword).content = password
        // Checks that the filled form has enabled the confirm button before it is tapped.
        assertTrue(view<TextView>(R.id.btnLoginConfirm).isEnabled)
        click(R.id.btnLoginConfirm)
    }

    @Test
    fun logsInWithPhoneAndPassword() {
        server.createAccount("84912000001", "secret123")
        logIn("0912000001", "secret123")
        finishIntoGame()
        assertEquals(FIDResult.RESULT_TYPE.SUCCESS, game.result?.type)
        // The typed 0912000001 comes back as 84912000001: the leading 0 gives way to the dial code
        // 84.
        assertEquals("84912000001", game.result?.data?.profile?.phoneNumber)
    }

    @Test
    fun aWrongPasswordShowsTheServersMessageReachesTheLoginBoardAndReturnsNothing() {
        val failures = mutableListOf<Any?>()
        // The observer records each failure message the login board passes on.
        FID.loginBoard = LoginBoard().apply { addObserver { _, message -> failures.add(message) } }
        server.createAccount("84912000002", "secret123")
        logIn("0912000002", "wrong123")
        waitUntil { alertText() != null }
        assertEquals("wrong phone number or password", alertText())
        assertEquals(listOf<Any?>("wrong phone number or password"), failures)
        // The SDK stays open and hands nothing back to the game.
        assertFalse(activity.isFinishing)
    }
}
