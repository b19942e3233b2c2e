/*
 * Signs a user in with Google and hands the resulting ID token to an ISocialTokenListener through
 * the SocialLogin contract. The constructor builds a client that asks for an ID token for the
 * configured server client ID plus the email. login(fragment) revokes any prior access, then opens
 * sign-in from the fragment under RC_SIGN_IN. The host must pass the result into onActivityResult,
 * which reports the token or error.
 */
package ai.soldavik.fid.common.sociallogin

import ai.soldavik.SoldaVikLog
import ai.soldavik.fid.FIDPreferences
import ai.soldavik.fid.presentation.FidFragment

import android.app.Activity
import android.content.Intent
import android.util.Log

import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInClient
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.common.api.ApiException
import com.google.firebase.auth.ktx.auth
import com.google.firebase.ktx.Firebase

open class GoogleLogin(activity: Activity, val tokenListener: ISocialTokenListener) : SocialLogin (tokenListener) {

    companion object {
        /**
         * Request code that ties the launched sign-in intent to its result in onActivityResult.
         */
        const val RC_SIGN_IN = 1000
        internal var TAG: String = GoogleLogin::class.java.simpleName
    }

    private val googleSignIn: GoogleSignInClient

    init {
        // The double-bang throws if fidConfig or its serverClientId is null, so the config must be
        // loaded before construction.
        val webID = FIDPreferences.fidConfig?.serverClientId!!

        val gso = GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
            .requestIdToken(webID).requestEmail().build()
        googleSignIn = GoogleSignIn
            .getClient(activity, gso)
    }

    override fun login(activity: Activity) {
    }

    override fun login(fragment: FidFragment) {
        loginGoogle(fragment)
    }

    override fun release(activity: Activity) {
    }

    //parse data result from Google sign-in
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?): Boolean {
        // Only the sign-in's own result is consumed; a result other than RESULT_OK, such as a
        // cancelled chooser, reaches the listener as a failure.
        if (requestCode != RC_SIGN_IN) return false
        if (resultCode != Activity.RESULT_OK) {
            tokenListener.onFailed(Exception("Google login cancelled"))
            return true
        }
        // With RESULT_OK but no data, false is returned and the listener is not called.
        if (data != null) {
            if (resultCode == Activity.RESULT_OK) {
                try {
                    val task =
                        GoogleSignIn.getSignedInAccountFromIntent(data)
                    // Throws ApiException when sign-in failed, which the catch below routes to
                    // onFailed.
                    val account = task.getResult(ApiException::class.java)
                    Log.i(TAG, "idToken Google received")
                    tokenListener.onSuccess(account.idToken!!)
                } catch (e: ApiException) {
                    tokenListener.onFailed(e)
                    Log.i("parseResult", "parseResult: ${e.message}")
                    e.printStackTrace()
                }
            }
            return true
        }
        return false
    }

    override fun logout() {
        // Only Firebase Auth is signed out here; the Google client is revoked at the start of the
        // next login.
        Firebase.auth.signOut()
    }

    // login with google
    private fun loginGoogle(fragment: FidFragment) {
        googleSignIn.revokeAccess()
            .addOnCompleteListener {
                val signInIntent = googleSignIn.signInIntent
                fragment.startActivityForResult(signInIntent, RC_SIGN_IN)
            }
            .addOnFailureListener {
                SoldaVikLog.e(TAG, "revokeAccess Error: ${it.message}")
            }
    }
}
