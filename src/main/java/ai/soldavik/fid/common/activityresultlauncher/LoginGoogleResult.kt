/*
 * Starts Google sign-in with a given GoogleSignInClient and turns the returned Intent into the
 * signed-in GoogleSignInAccount. A cancelled flow, a missing Intent or an ApiException from the
 * sign-in task each give null.
 */
package ai.soldavik.fid.common.activityresultlauncher

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.util.Log
import androidx.activity.result.contract.ActivityResultContract
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.auth.api.signin.GoogleSignInClient
import com.google.android.gms.common.api.ApiException

class LoginGoogleResult : IActivityResultLauncher<GoogleSignInClient, GoogleSignInAccount?>() {

    override fun getActivityContract(): ActivityResultContract<GoogleSignInClient, GoogleSignInAccount?> {
        return LoginGoogleContract()
    }

    private class LoginGoogleContract : ActivityResultContract<GoogleSignInClient, GoogleSignInAccount?>() {

        override fun createIntent(context: Context, input: GoogleSignInClient): Intent {
            // The client supplies the Intent to launch, so the client's sign-in options decide
            // what is requested.
            return input.signInIntent
        }

        override fun parseResult(
            resultCode: Int,
            intent: Intent?
        ): GoogleSignInAccount? {
            // A cancelled or failed activity returns null without parsing the Intent.
            if (intent == null || resultCode != Activity.RESULT_OK) return null
            try {
                // getResult rethrows the task's ApiException, which is caught and logged, and the
                // method then returns null.
                return GoogleSignIn.getSignedInAccountFromIntent(intent)
                    .getResult(ApiException::class.java)
            } catch (e: ApiException) {
                Log.i("parseResult", "parseResult: ${e.message}")
                e.printStackTrace()
            }
            return null
        }
    }

}
