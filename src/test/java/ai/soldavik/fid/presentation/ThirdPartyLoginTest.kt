package ai.soldavik.fid.presentation

import ai.soldavik.example.ExampleGameActivity
import ai.soldavik.fid.FID
import ai.soldavik.fid.FIDPreferences
import ai.soldavik.fid.FIDResult
import ai.soldavik.fid.R
import ai.soldavik.fid.SCREEN
import ai.soldavik.fid.SdkTest
import ai.soldavik.fid.common.sociallogin.SOCIAL_LOGIN_TYPE
import ai.soldavik.fid.domain.action.LoginAction
import ai.soldavik.fid.infras.CodeVerifierUtil
import ai.soldavik.fid.presentation.auth3rdparty.FID3rdPartyAuthActivity
import ai.soldavik.fid.presentation.auth3rdparty.FIDLogout3rdPartyAuthLauncher
import ai.soldavik.fid.presentation.login.LoginBoard
import android.app.Activity
import android.content.ComponentName
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import androidx.fragment.app.FragmentActivity
import com.facebook.AccessToken
import com.facebook.AccessTokenSource
import com.facebook.FacebookActivity
import com.facebook.login.LoginClient
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import okhttp3.FormBody
import okhttp3.OkHttpClient
import okhttp3.Request
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import java.util.Date

@RunWith(RobolectricTestRunner::class)
class ThirdPartyLoginTest : SdkTest() {

    private val browser = OkHttpClient.Builder().followRedirects(false).build()

    /** The device hands the provider's answer to the request the SDK screen started. */
    private fun answer(resultCode: Int, data: Intent) {
        val request = shadowOf(activity).nextStartedActivityForResult
        shadowOf(activity).receiveResult(request.intent, resultCode, data)
    }

    /** The game gets the server's account of that provider; [kept] is the scheme the SDK stores. */
    private fun assertLoggedInWith(provider: String, kept: SOCIAL_LOGIN_TYPE?) {
        finishIntoGame()
        assertEquals(FIDResult.RESULT_TYPE.SUCCESS, game.result?.type)
        assertTrue(game.result?.data?.profile?.name!!.startsWith(provider.lowercase() + "_"))
        assertEquals(kept, FIDPreferences.typeLogin3rd)
    }

    /** Taps Google on the login screen and waits for the sign-in intent. */
    private fun openGoogleSignIn() {
        FID.config.serverClientId = "web-client.example"
        FIDPreferences.fidConfig = FID.config
        open(SCREEN.LOGIN)
        click(R.id.ivLoginGoogle)
        waitUntil { shadowOf(activity).peekNextStartedActivityForResult() != null }
    }

    @Test
    fun logsInWithGoogleThroughFirebase() {
        openGoogleSignIn()
        val account = GoogleSignInAccount.zaa(
            "1098", "google-id-token-1098", "player@example.com", "Player", null, null, null,
            Date().time / 1000 + 3600, "1098", emptySet()
        )
        answer(Activity.RESULT_OK, Intent().putExtra("googleSignInAccount", account))
        assertLoggedInWith("Google", SOCIAL_LOGIN_TYPE.LOGIN_GOOGLE)
    }

    @Test
    fun logsInWithFacebookThroughFirebase() {
        FID.config.facebookAppId = "1234567890"
        FID.config.facebookClientId = "client-token"
        FIDPreferences.fidConfig = FID.config
        // the app's merged manifest declares the SDK's FacebookActivity
        shadowOf(game.packageManager).addActivityIfNotPresent(ComponentName(game, FacebookActivity::class.java))
        open(SCREEN.LOGIN)
        click(R.id.ivLoginFacebook)
        // what FacebookActivity answers: the request it was given, with a token for its permissions
        val request = shadowOf(activity).peekNextStartedActivityForResult().intent
            .getBundleExtra("com.facebook.LoginFragment:Request")!!.getParcelable<LoginClient.Request>("request")!!
        val token = AccessToken(
            "facebook-access-token-77", "1234567890", "77", request.permissions, null, null,
            AccessTokenSource.FACEBOOK_APPLICATION_WEB, null, null, null
        )
        answer(
            Activity.RESULT_OK,
            Intent().putExtra("com.facebook.LoginFragment:Result", LoginClient.Result.createTokenResult(request, token))
        )
        assertLoggedInWith("Facebook", SOCIAL_LOGIN_TYPE.LOGIN_FACEBOOK)
    }

    @Test
    fun aProviderResultWithoutATokenOrACancelReachesTheLoginBoard() {
        val failures = mutableListOf<Any?>()
        FID.loginBoard = LoginBoard().apply { addObserver { _, message -> failures += message } }
        openGoogleSignIn()
        answer(Activity.RESULT_OK, Intent())
        waitUntil { failures.isNotEmpty() }
        // the player cancels the chooser the second time
        Thread.sleep(400)
        click(R.id.ivLoginGoogle)
        waitUntil { shadowOf(activity).peekNextStartedActivityForResult() != null }
        answer(Activity.RESULT_CANCELED, Intent())
        waitUntil { failures.size == 2 }
        assertFalse(activity.isFinishing)
    }

    /** The auth activity the launcher asked for, started on [request], and the address its Custom Tab opened. */
    private class Tab(val request: Intent, val auth: ActivityController<FID3rdPartyAuthActivity>, val url: String)

    /** The device starts the auth activity that [host]'s launcher asked for; its Custom Tab then covers it. */
    private fun openTab(host: Activity): Tab {
        val request = shadowOf(host).nextStartedActivityForResult.intent
        val auth = Robolectric.buildActivity(FID3rdPartyAuthActivity::class.java, request).setup()
        val url = shadowOf(auth.get()).nextStartedActivity.data.toString()
        auth.pause().stop()
        return Tab(request, auth, url)
    }

    /** The auth activity's result goes back to [host]'s launcher. */
    private fun returnTo(host: Activity, tab: Tab) {
        val finished = shadowOf(tab.auth.get())
        shadowOf(host).receiveResult(tab.request, finished.resultCode, finished.resultIntent ?: Intent())
        ExampleGameActivity.idle()
    }

    /** The browser: signs in as [subject] on the challenge page and returns the final redirect. */
    private fun signInOnChallengePage(url: String, subject: String): String {
        val page = browser.newCall(Request.Builder().url(url).build()).execute().body!!.string()
        val action = Regex("action=\"([^\"]+)\"").find(page)!!.groupValues[1].replace("&amp;", "&")
        val scheme = Regex("name=\"scheme\" value=\"([^\"]*)\"").find(page)!!.groupValues[1]
        val form = FormBody.Builder().add("scheme", scheme).add("subject", subject).build()
        val reply = browser.newCall(Request.Builder().url(FID.domain.trimEnd('/') + action).post(form).build()).execute()
        return reply.header("Location")!!
    }

    /** The browser's redirect to the app's scheme reaches the auth activity (singleTask), which returns to [host]. */
    private fun redirect(tab: Tab, location: String, host: Activity) {
        assertTrue(location.startsWith(host.getString(R.string.fid_redirect_uri) + ":/"))
        tab.auth.newIntent(Intent(Intent.ACTION_VIEW, Uri.parse(location)))
        returnTo(host, tab)
    }

    @Test
    fun logsInThroughTheWebWithAnAuthorizationCode() {
        open(SCREEN.REGISTER)
        click(R.id.ivLoginGoogle)
        val tab = openTab(activity)
        assertTrue(tab.url.startsWith(FID.domain + "External/Challenge?scheme=Google&returnUrl="))
        redirect(tab, signInOnChallengePage(tab.url, "web-subject-1"), activity)
        // this login keeps no scheme: LoginAction stores the request's, which this path leaves null
        assertLoggedInWith("Google", null)
    }

    @Test
    fun theServerRefusesACodeRedeemedWithAnotherVerifier() {
        open(SCREEN.REGISTER)
        click(R.id.ivLoginFacebook)
        val tab = openTab(activity)
        // the code is issued for another verifier's challenge than the one the SDK keeps
        val otherChallenge = CodeVerifierUtil.deriveCodeVerifierChallenge(CodeVerifierUtil.generateRandomCodeVerifier())
        val tampered = tab.url.replace(Regex("code_challenge%3D[A-Za-z0-9_-]+"), "code_challenge%3D$otherChallenge")
        redirect(tab, signInOnChallengePage(tampered, "web-subject-2"), activity)
        waitUntil { alertText() != null }
        assertEquals("code_verifier does not match", alertText())
        assertFalse(activity.isFinishing)
    }

    /** A game's activity that offers the third-party logout. */
    class LogoutHost : FragmentActivity() {
        val launcher = FIDLogout3rdPartyAuthLauncher()
        var loggedOut: Boolean? = null

        override fun onCreate(savedInstanceState: Bundle?) {
            super.onCreate(savedInstanceState)
            launcher.register(this)
        }
    }

    @Test
    fun logsOutOfTheThirdPartySession() {
        server.createAccount("84912000091", "secret123")
        runBlocking {
            LoginAction()(LoginAction.LoginRV().apply { phoneNumber = "84912000091"; password = "secret123" }).first()
        }
        val access = FIDPreferences.authentication!!.accessToken
        val host = Robolectric.buildActivity(LogoutHost::class.java).setup().get()

        host.launcher.launch(Unit) { host.loggedOut = it }
        val cancelled = openTab(host)
        cancelled.auth.restart().resume()
        returnTo(host, cancelled)
        assertEquals(false, host.loggedOut)

        host.launcher.launch(Unit) { host.loggedOut = it }
        val tab = openTab(host)
        val location = browser.newCall(Request.Builder().url(tab.url).build()).execute().header("Location")!!
        redirect(tab, location, host)
        assertEquals(true, host.loggedOut)
        val userInfo = Request.Builder().url(FID.domain + "connect/userinfo").header("Authorization", "Bearer $access")
        assertEquals(401, browser.newCall(userInfo.build()).execute().code)
    }
}
