/*
 * Runs one browser round trip to the identity server in a Custom Tab, either an external sign-in
 * that uses PKCE or a logout, and reports the outcome as this activity's result. onCreate builds
 * the URL and opens the tab, and onPause then marks that the tab has covered the activity. A
 * redirect back arrives in onNewIntent, which returns RESULT_OK with the code and the verifier
 * made in onCreate. Coming back without a redirect reaches onResume with the flag set and ends as
 * RESULT_CANCELED.
 */
package ai.soldavik.fid.presentation.auth3rdparty

import ai.soldavik.SoldaVikLog
import ai.soldavik.fid.FID
import ai.soldavik.fid.FIDPreferences
import ai.soldavik.fid.R
import ai.soldavik.fid.common.getAppString
import ai.soldavik.fid.common.sociallogin.FacebookLogin
import ai.soldavik.fid.common.sociallogin.GoogleLogin
import ai.soldavik.fid.domain.model.authentication.FID3rdPartyAuthResult
import ai.soldavik.fid.infras.CodeVerifierUtil
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.net.Uri
import android.os.Bundle
import androidx.browser.customtabs.CustomTabsIntent
import java.net.URLEncoder

internal class FID3rdPartyAuthActivity : Activity() {
    private val TAG = FID3rdPartyAuthActivity::class.java.simpleName
    /**
     * Set once the tab covers the activity, so onResume can tell the first resume apart from the
     * user returning after closing the tab.
     */
    private var isAuthExecuted = false
    /**
     * Stays empty for logout; for sign-in it must survive until onNewIntent, because only its
     * derived challenge goes to the server and the verifier itself is handed back with the code.
     */
    private var codeVerifier = ""

    companion object {
        const val EXTRA_3RD_PARTY_AUTH_KEY = "EXTRA_3RD_PARTY_LOGIN_KEY"
        const val EXTRA_3RD_PARTY_RESULT_KEY = "EXTRA_3RD_PARTY_RESULT_KEY"
        const val LOGOUT_3RD_PARTY_AUTH = "LOGOUT_3RD_PARTY_AUTH"
    }

    private var googleLogin: GoogleLogin? = null
    private var facebookLogin: FacebookLogin? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val serviceName = intent.getStringExtra(EXTRA_3RD_PARTY_AUTH_KEY)
        val url = if (serviceName == LOGOUT_3RD_PARTY_AUTH) {
            buildLogoutUrl()
        } else {
            codeVerifier = CodeVerifierUtil.generateRandomCodeVerifier()
            val codeChallenge = CodeVerifierUtil.deriveCodeVerifierChallenge(
                codeVerifier
            )
            "${FID.domain}External/Challenge?" +
                    "scheme=$serviceName" +
                    "&returnUrl=${buildReturnUrl(codeChallenge)}"
        }
        // The logout URL carries the ID token, so it is not logged
        SoldaVikLog.e(
            TAG,
            "onCreate: FullURL ${if (serviceName == LOGOUT_3RD_PARTY_AUTH) "logout" else url}"
        )
        val customTabsIntent = CustomTabsIntent.Builder()
            .build()
        customTabsIntent.launchUrl(this, Uri.parse(url))
    }

    override fun onPause() {
        super.onPause()
        SoldaVikLog.e(TAG, "onPause: ")
        isAuthExecuted = true
    }

    override fun onResume() {
        super.onResume()
        SoldaVikLog.e(TAG, "onResume: ")
        if (isAuthExecuted) {
            setResult(RESULT_CANCELED, Intent())
            finish()
        }
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // On logout the redirect carries no code, so the result holds a null code and an empty
        // verifier, and the logout launcher only looks at RESULT_OK.
        val code = intent?.data?.getQueryParameter("code")
        SoldaVikLog.e(TAG, "onNewIntent: code received = ${code != null}")
        Intent().apply {
            this.putExtra(
                EXTRA_3RD_PARTY_RESULT_KEY,
                FID3rdPartyAuthResult().apply {
                    this.code = code
                    this.codeVerifier = this@FID3rdPartyAuthActivity.codeVerifier
                })
            setResult(RESULT_OK, this)
        }
        finish()
    }

    // Keeps text size independent of the system font scale
    override fun attachBaseContext(newBase: Context?) {
        val overrideConfiguration = Configuration(newBase?.resources?.configuration).apply {
            fontScale = 1f
        }
        applyOverrideConfiguration(overrideConfiguration)
        super.attachBaseContext(newBase)
    }

    private fun buildReturnUrl(codeChallenge: String): String {

        val params = mapOf(
            "redirect_uri" to "${getAppString(R.string.fid_redirect_uri)}:/login",
            "client_id" to FID.config.clientId,
            "response_type" to "code",
            "scope" to FID.config.scope,
            "code_challenge" to codeChallenge,
            "code_challenge_method" to CodeVerifierUtil.codeVerifierChallengeMethod
        )

        // Values are joined without escaping, and the whole string is then encoded once so it fits
        // in one query parameter; for example '/connect/authorize/callback?response_type=code'
        // becomes '%2Fconnect%2Fauthorize%2Fcallback%3Fresponse_type%3Dcode'.
        val callbackUrl =
            "/connect/authorize/callback?" + params.toList().joinToString("&") { (key, value) ->
                "$key=$value"
            }
        SoldaVikLog.e(TAG, "buildReturnUrl: $callbackUrl")
        return URLEncoder.encode(callbackUrl, "utf-8")
    }

    private fun buildLogoutUrl(): String {
        val idTokenHint = FIDPreferences.authentication?.idToken
        return "${FID.domain}connect/endsession?id_token_hint=" +
                idTokenHint +
                "&post_logout_redirect_uri=${getAppString(R.string.fid_redirect_uri)}" + "%3A%2Flogout"
    }
}
