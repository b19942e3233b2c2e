/*
 * Tests phone registration across the SDK's screens on Robolectric: the register screen takes a
 * phone and the terms, the password screen takes a password, a captcha dialog is solved by posting
 * its form to the test server, and the OTP screen takes the pin. The helpers screen() and
 * solveCaptcha() are extensions on SdkTest, and enterPhoneAndPassword chains them in that order.
 * Because the helper ends right after the captcha, each test then waits for whatever the server
 * answered. Results are checked against the server's outbox and OTPs, and phones are stored with
 * the 84 prefix, so "0915000001" is looked up as "84915000001".
 */
package ai.soldavik.fid.presentation

import ai.soldavik.example.ExampleGameActivity
import ai.soldavik.fid.FIDResult
import ai.soldavik.fid.R
import ai.soldavik.fid.SCREEN
import ai.soldavik.fid.SdkTest
import ai.soldavik.fid.common.widget.EditTextView
import ai.soldavik.fid.presentation.otp.OtpFragment
import ai.soldavik.fid.presentation.register.RegisterFragment
import ai.soldavik.fid.presentation.register.password.RegisterPasswordFragment
import android.net.Uri
import android.os.Looper
import android.webkit.WebView
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder
import java.time.Duration

/** The fragment on screen in FidActivity. */
internal fun SdkTest.screen(): Fragment? = activity.supportFragmentManager.findFragmentById(R.id.flMainContent)

/**
 * Solves the captcha as the player does in the dialog's WebView: the page it loaded is posted to
 * the server stand-in, and the redirect the server answers is handed to the dialog's WebViewClient.
 */
internal fun SdkTest.solveCaptcha() {
    // single() throws unless the current screen has exactly one DialogFragment child, so this must
    // run while only the captcha dialog is open.
    val dialog = screen()!!.childFragmentManager.fragments.filterIsInstance<DialogFragment>().single()
    val webView = dialog.requireView().findViewById<WebView>(R.id.wvCaptchaDlg)
    // The shadow WebView loads nothing, so the URL the dialog asked for is read back from it and
    // used as the form's address and source of returnurl.
    val page = Uri.parse(shadowOf(webView).lastLoadedUrl)
    // The query is stripped so the POST goes to the page's path; returnurl travels in the body
    // instead.
    val post = URL(page.buildUpon().clearQuery().build().toString()).openConnection() as HttpURLConnection
    // Redirects are not followed, so the server's Location header can be read and handed to the
    // WebViewClient itself.
    post.instanceFollowRedirects = false
    post.doOutput = true
    post.outputStream.use {
        // The body is human=on plus the page's returnurl, URL-encoded as UTF-8.
        it.write(("human=on&returnurl=" + URLEncoder.encode(page.getQueryParameter("returnurl"), "UTF-8")).toByteArray())
    }
    // Reading the header sends the POST; its redirect target then goes to the dialog's
    // WebViewClient as if the WebView were navigating there.
    webView.webViewClient.shouldOverrideUrlLoading(webView, post.getHeaderField("Location"))
    ExampleGameActivity.idle()
}

@RunWith(RobolectricTestRunner::class)
class RegisterTest : SdkTest() {

    /** Register screen: phone and terms, then the password screen with the password typed. */
    private fun enterPhoneAndPassword(number: String, password: String = "secret123") {
        open(SCREEN.REGISTER)
        // The flag name fills in once the phone input is ready, and typing earlier could race that
        // setup.
        waitUntil { view<TextView>(R.id.tvPhoneInputFlagName).text.isNotEmpty() }
        type(R.id.edtPhoneInputPhoneNumber, number)
        // With the terms box still unchecked, confirm must be disabled; the box is ticked only
        // after this check.
        assertFalse(view<TextView>(R.id.btnRegisterConfirm).isEnabled)
        click(R.id.cbRegisterTerm)
        click(R.id.btnRegisterConfirm)
        waitUntil { screen() is RegisterPasswordFragment }
        view<EditTextView>(R.id.etvRegisterPasswordCreatePass).content = password
        click(R.id.btnRegisterPasswordConfirm)
        // The captcha is the last step, so callers wait for the OTP screen or for an alert.
        solveCaptcha()
    }

    /** Types the pin, which submits it, and waits until the screen has the answer and takes a new pin. */
    private fun enterOtp(otp: String) {
        type(R.id.pvOtp, otp)
        // An empty, enabled field means the answer has come back and the field has been reset for
        // the next pin.
        waitUntil { view<EditText>(R.id.pvOtp).let { it.text.isNullOrEmpty() && it.isEnabled } }
    }

    @Test
    fun registersANewPhoneThroughPasswordCaptchaAndOtp() {
        enterPhoneAndPassword("0915000001")
        waitUntil { screen() is OtpFragment }
        // resend is offered once the countdown has run out, and sends a new OTP
        assertFalse(view<TextView>(R.id.tvOtpResend).isEnabled)
        // Advances main-looper time by 61 seconds so the resend countdown can run out.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61))
        click(R.id.tvOtpResend)
        waitUntil { view<TextView>(R.id.tvOtpCountdown).isShown }
        // One OTP from registering and one from the resend, both to the 84-prefixed form of the
        // typed number.
        assertEquals(2, server.outbox.count { it.phone == "84915000001" })
        // lastOtp gives the newest code, the resent one, so the first code has been replaced.
        enterOtp(server.lastOtp("84915000001")!!)
        finishIntoGame()
        assertEquals(FIDResult.RESULT_TYPE.SUCCESS, game.result?.type)
        assertEquals("84915000001", game.result?.data?.profile?.phoneNumber)
    }

    @Test
    fun aRegisteredPhoneIsRefusedOnTheFirstScreen() {
        // The phone exists before the register screen opens, so the first confirm should be
        // refused.
        server.createAccount("84915000002", "secret123")
        open(SCREEN.REGISTER)
        waitUntil { view<TextView>(R.id.tvPhoneInputFlagName).text.isNotEmpty() }
        type(R.id.edtPhoneInputPhoneNumber, "0915000002")
        click(R.id.cbRegisterTerm)
        click(R.id.btnRegisterConfirm)
        waitUntil { alertText() != null }
        assertEquals("phone number already registered", alertText())
        assertTrue(screen() is RegisterFragment)
    }

    @Test
    fun aWrongOtpClearsThePinAndThreeLockTheScreen() {
        enterPhoneAndPassword("0915000003")
        waitUntil { screen() is OtpFragment }
        // Picks a pin that cannot be the real one: if the sent OTP is "000000", "111111" is used,
        // and otherwise "000000".
        val wrong = if (server.lastOtp("84915000003") == "000000") "111111" else "000000"
        enterOtp(wrong)
        assertEquals("wrong OTP", alertText())
        enterOtp(wrong)
        // The third try is typed without enterOtp, since the field ends disabled and enterOtp's
        // wait for an enabled field would never end.
        type(R.id.pvOtp, wrong)
        waitUntil { alertText() == "wrong OTP entered too many times" }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        // locked: no more pins, no resend
        assertFalse(view<EditText>(R.id.pvOtp).isEnabled)
        assertFalse(view<TextView>(R.id.tvOtpResend).isEnabled)
        // The lock keeps the SDK open; it does not finish the activity.
        assertFalse(activity.isFinishing)
    }

    @Test
    fun aRequestSignedWithAnotherKeyIsRefusedAndSendsNoOtp() {
        // The server checks signatures against a key the SDK does not use; the finally block
        // restores the FID_SIGNING_KEY value even if waiting fails.
        server.signingKey = "another-key"
        try {
            enterPhoneAndPassword("0915000004")
            waitUntil { alertText() != null }
        } finally {
            server.signingKey = System.getenv("FID_SIGNING_KEY")
        }
        assertEquals("invalid signature", alertText())
        assertTrue(screen() is RegisterPasswordFragment)
        // The refused request reached no OTP sending, so no code exists for that phone.
        assertEquals(null, server.lastOtp("84915000004"))
    }
}
