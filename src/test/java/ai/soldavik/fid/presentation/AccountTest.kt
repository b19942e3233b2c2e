/*
 * Drives the account screens and calls end to end against the stub server: linking a phone to
 * guest and third-party accounts, changing the password, account details, retention tracking,
 * token refresh and logout. Sign-ins go straight through LoginAction rather than the screens. Each
 * test may adjust the server's clock, token lifetime and user info refusals, and these are
 * restored after every test.
 */
package ai.soldavik.fid.presentation

import ai.soldavik.example.ExampleGameActivity
import ai.soldavik.fid.FID
import ai.soldavik.fid.FIDCallBack
import ai.soldavik.fid.FIDPreferences
import ai.soldavik.fid.FIDResult
import ai.soldavik.fid.R
import ai.soldavik.fid.SCREEN
import ai.soldavik.fid.SdkTest
import ai.soldavik.fid.common.sociallogin.SOCIAL_LOGIN_TYPE
import ai.soldavik.fid.common.widget.EditTextView
import ai.soldavik.fid.domain.action.LoginAction
import ai.soldavik.fid.domain.model.LOGIN_TYPE
import ai.soldavik.fid.domain.model.userinfo.FIDUser
import ai.soldavik.fid.presentation.common.CaptchaDialog
import ai.soldavik.fid.presentation.login.LoginFragment
import ai.soldavik.fid.tracking.SoldaVikTracking
import android.net.Uri
import android.view.View
import android.webkit.WebView
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import kotlinx.coroutines.flow.single
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import java.net.HttpURLConnection
import java.net.URL

@RunWith(RobolectricTestRunner::class)
class AccountTest : SdkTest() {

    @After
    fun restoreServerTime() {
        // The server is one instance for the whole run, so every setting a test changes must be
        // put back here or it leaks into later tests.
        server.clock = { System.currentTimeMillis() }
        server.tokenLifetimeSeconds = 3600
        server.userInfoRefusals = 0
    }

    /**
     * Runs the login action to completion on the test thread and takes its single emitted user; a
     * flow that fails, emits nothing or emits more than once throws.
     */
    private fun signIn(setUp: LoginAction.LoginRV.() -> Unit): FIDUser =
        runBlocking { LoginAction()(LoginAction.LoginRV().apply(setUp)).single() }

    private fun signInWithPhone(phone: String, password: String = "secret123"): FIDUser {
        server.createAccount(phone, password)
        return signIn { phoneNumber = phone; this.password = password }
    }

    private fun moveServerClock(hours: Long) {
        // Converts hours to milliseconds: 24 hours gives an offset of 86,400,000 ms, added to
        // every reading of the server's clock.
        val offset = hours * 3_600_000
        server.clock = { System.currentTimeMillis() + offset }
    }

    /** What the captcha page does when the player passes it: it redirects to the SDK's callback. */
    private fun passCaptcha() {
        val page = activity.supportFragmentManager.findFragmentById(R.id.flMainContent)!!
        val captcha = page.childFragmentManager.fragments.filterIsInstance<CaptchaDialog>().single()
        val webView = captcha.requireView().findViewById<WebView>(R.id.wvCaptchaDlg)
        // The WebView client is called directly with the callback URL, so no page needs to load.
        shadowOf(webView).webViewClient.shouldOverrideUrlLoading(webView, "fid://captcha_done")
        ExampleGameActivity.idle()
    }

    /** Phone, password, captcha and OTP on the connect-account screens, until the SDK closes. */
    private fun linkPhone(screen: SCREEN, number: String, phone: String) {
        open(screen)
        waitUntil { view<TextView>(R.id.tvPhoneInputFlagName).text.isNotEmpty() }
        type(R.id.edtPhoneInputPhoneNumber, number)
        view<CheckBox>(R.id.cbConnectAccountTerm).isChecked = true
        click(R.id.btnConnectAccountConfirm)
        // findViewById returns null until the create-password step is shown, so its presence marks
        // the screen change.
        waitUntil { activity.findViewById<View>(R.id.etvConnectAccountCreatePass) != null }
        view<EditTextView>(R.id.etvConnectAccountCreatePass).content = "linked123"
        click(R.id.btnConnectAccountCreatePassConfirm)
        passCaptcha()
        waitUntil { activity.findViewById<View>(R.id.pvOtp) != null }
        // The OTP is read from what the stub server last sent to the full phone number, which
        // carries the dial code that the typed number lacks.
        type(R.id.pvOtp, server.lastOtp(phone)!!)
        finishIntoGame()
    }

    private fun changePassword(current: String, new: String) {
        open(SCREEN.CHANGE_PASSWORD)
        view<EditTextView>(R.id.etvChangePasswordCurrentPass).content = current
        view<EditTextView>(R.id.etvChangePasswordNewPass).content = new
        click(R.id.btnChangePasswordConfirm)
    }

    /**
     * Reports whether a sign-in with these credentials succeeds; runCatching turns a failed login
     * into false.
     */
    private fun passwordWorks(phone: String, password: String) =
        runCatching { signIn { phoneNumber = phone; this.password = password } }.isSuccess

    private fun openAccountTile() {
        val menu = view<RecyclerView>(R.id.rclvSupportMenu)
        // Position 3 is opened as the account tile. Its holder exists only once the list has bound
        // it, hence the wait.
        waitUntil { menu.findViewHolderForAdapterPosition(3) != null }
        menu.findViewHolderForAdapterPosition(3)!!.itemView.performClick()
        ExampleGameActivity.idle()
        waitUntil { activity.findViewById<TextView>(R.id.tvAccountDetailPhone)?.text?.isNotEmpty() == true }
    }

    private fun logOut(): Result<Boolean> {
        var outcome: Result<Boolean>? = null
        FID.logout(object : FIDCallBack<Boolean> {
            override fun onSuccess(result: Boolean) { outcome = Result.success(result) }
            override fun onFail(error: String?) { outcome = Result.failure(Exception(error)) }
        })
        waitUntil { outcome != null }
        return outcome!!
    }

    /** Whether the identity server still takes the access token. */
    private fun serverTakes(accessToken: String?): Boolean {
        // Calls the identity server's user info endpoint directly, outside the SDK, so a token the
        // server has revoked shows up as a non-200 answer.
        val connection = URL(FID.domain + "connect/userinfo").openConnection() as HttpURLConnection
        connection.setRequestProperty("Authorization", "Bearer $accessToken")
        return connection.responseCode == 200
    }

    @Test
    fun linksAPhoneToAGuestAccountKeepingIt() {
        val guest = signIn { loginType = LOGIN_TYPE.DEVICE_ID }
        // the user info after the link answers 401 once: the SDK refreshes and logs in again
        server.userInfoRefusals = 1
        linkPhone(SCREEN.CONNECT_ACCOUNT, "0987000001", "84987000001")
        assertEquals(FIDResult.RESULT_TYPE.SUCCESS, game.result?.type)
        assertEquals("84987000001", game.result?.data?.profile?.phoneNumber)
        // The sub is the same before and after the link, so the guest account was kept rather than
        // replaced.
        assertEquals(guest.profile?.sub, game.result?.data?.profile?.sub)
        assertTrue(passwordWorks("84987000001", "linked123"))
    }

    @Test
    fun addsAPhoneToAThirdPartyAccount() {
        val player = signIn {
            loginType = LOGIN_TYPE.LOGIN_3RD; idToken = "google-player-2"; scheme = SOCIAL_LOGIN_TYPE.LOGIN_GOOGLE
        }
        linkPhone(SCREEN.UPDATE_PHONE, "0987000002", "84987000002")
        assertEquals(FIDResult.RESULT_TYPE.SUCCESS, game.result?.type)
        assertEquals("84987000002", game.result?.data?.profile?.phoneNumber)
        assertEquals(player.profile?.sub, game.result?.data?.profile?.sub)
    }

    @Test
    fun changesThePasswordAndReturnsToLogin() {
        val old = signInWithPhone("84987000003").authentication?.accessToken
        changePassword("secret123", "renewed123")
        // Waits for the login fragment to take the main container after the change.
        waitUntil { activity.supportFragmentManager.findFragmentById(R.id.flMainContent) is LoginFragment }
        assertNull(FIDPreferences.authentication)
        assertFalse(serverTakes(old))
        assertFalse(passwordWorks("84987000003", "secret123"))
        assertTrue(passwordWorks("84987000003", "renewed123"))
    }

    @Test
    fun aRefusedOldPasswordKeepsTheSession() {
        signInWithPhone("84987000004")
        changePassword("wrong123", "renewed123")
        // The server's message is shown as it is, while the session and the old password stay
        // valid.
        waitUntil { alertText() != null }
        assertEquals("wrong old password", alertText())
        assertNotNull(FIDPreferences.authentication)
        assertTrue(passwordWorks("84987000004", "secret123"))
    }

    @Test
    fun aChangeTheServerNeverTookIsNotReportedAsDone() {
        signInWithPhone("84987000005")
        // every token the server issues is already expired, so each refresh and retry gets 401 too
        server.tokenLifetimeSeconds = 0
        changePassword("secret123", "renewed123")
        waitUntil { alertText() != null }
        assertEquals(activity.getString(R.string.fid_common_error), alertText())
        // The lifetime is restored before the check so that passwordWorks gets usable tokens. The
        // old password still signing in proves the change never took effect.
        server.tokenLifetimeSeconds = 3600
        assertTrue(passwordWorks("84987000005", "secret123"))
    }

    @Test
    fun showsThePhoneAccount() {
        signInWithPhone("84987000006")
        open(SCREEN.SUPPORT)
        openAccountTile()
        assertEquals("84987000006", view<TextView>(R.id.tvAccountDetailPhone).text.toString())
        val phoneIcon = view<ImageView>(R.id.ivAccountDetailPhoneStatus).drawable
        // createdFromResId shows which drawable resource the status icon came from: the success
        // icon for a phone account.
        assertEquals(R.drawable.fid_ic_alert_success, shadowOf(phoneIcon).createdFromResId)
        // This account has no email, so its row is hidden and the info counts as incomplete.
        assertEquals(View.GONE, view<TextView>(R.id.tvAccountDetailEmail).visibility)
        assertEquals(activity.getString(R.string.fid_account_detail_info_incomplete),
            view<TextView>(R.id.tvAccountDetailInfo).text.toString())
        assertTrue(server.loginClientLogs.any { it["gameCode"]?.asString == FID.config.gameCode })
    }

    @Test
    fun theDayOneRetentionIsReportedOnce() {
        // Firebase tracking is switched on so that its events reach the Robolectric log under the
        // FirebaseAnalytics tag.
        SoldaVikTracking.enablePlatformTracking(arrayOf(SoldaVikTracking.PLATFORM.FIREBASE))
        server.createAccount("84987000007", "secret123")
        // The account is created first and the clock then moved a day ahead, so the sign-in falls
        // on the day after creation.
        moveServerClock(24)
        signIn { phoneNumber = "84987000007"; password = "secret123" }
        open(SCREEN.SUPPORT)
        repeat(3) {
            openAccountTile()
            click(R.id.btnAccountDetailInfoBack)
        }
        val events = ShadowLog.getLogsForTag("FirebaseAnalytics").filter { "fire_retention_d1" in it.msg }
        assertEquals(1, events.size)
    }

    @Test
    fun anExpiredTokenIsRefreshedAndTheCallRetried() {
        val first = signInWithPhone("84987000008").authentication?.accessToken
        // Two hours after issue, the token from the default 3600-second lifetime has expired on
        // the server.
        moveServerClock(2)
        open(SCREEN.SUPPORT)
        // the game portal answers 401 to the game-info call; its authenticator refreshes and retries
        waitUntil { FIDPreferences.authentication?.accessToken != first }
        val second = FIDPreferences.authentication?.accessToken
        // Four hours ahead also expires the second token, which was issued about two hours ahead
        // with a one-hour lifetime.
        moveServerClock(4)
        // the identity server answers 401 to user info; the action refreshes and calls again
        openAccountTile()
        assertEquals("84987000008", view<TextView>(R.id.tvAccountDetailPhone).text.toString())
        assertNotEquals(second, FIDPreferences.authentication?.accessToken)
    }

    @Test
    fun logsOutForTheGame() {
        val token = signInWithPhone("84987000009").authentication?.accessToken
        // Logout succeeds with true and clears the stored session and profile, and the server
        // stops taking the old token.
        assertEquals(true, logOut().getOrNull())
        assertNull(FIDPreferences.authentication)
        assertNull(FIDPreferences.profile)
        assertFalse(serverTakes(token))
    }

    @Test
    fun logsOutOnTheDeviceWhenTheServerCannotBeReached() {
        signInWithPhone("84987000010")
        // The port is kept so the server can come back on the same address that FID.domain points
        // to.
        val port = Uri.parse(FID.domain).port
        server.stop()
        try {
            assertEquals(true, logOut().getOrNull())
        } finally {
            // The server is restarted in finally so that later tests keep a server, whatever the
            // assert above does.
            server.start(port)
        }
        assertNull(FIDPreferences.authentication)
    }
}
