/*
 * Wraps the Facebook SDK's LoginManager singleton as a SocialLogin. The constructor sets up the
 * SDK if needed and registers a callback on a private CallbackManager. login asks for read
 * permissions, and the host must forward onActivityResult so the manager can pass the outcome to
 * tokenListener. release removes that callback.
 */
package ai.soldavik.fid.common.sociallogin

import ai.soldavik.fid.FIDPreferences
import ai.soldavik.fid.presentation.FidFragment
import android.app.Activity
import android.content.Intent
import com.facebook.CallbackManager
import com.facebook.FacebookCallback
import com.facebook.FacebookException
import com.facebook.FacebookSdk
import com.facebook.login.LoginManager
import com.facebook.login.LoginResult

/**
 * Facebook login through the Facebook SDK, set up with the app id and client token of FidConfig.
 * The access token goes to the listener.
 */
class FacebookLogin(activity: Activity, val tokenListener: ISocialTokenListener) : SocialLogin(tokenListener) {

    private val callbackManager = CallbackManager.Factory.create()

    init {
        // SDK setup runs once per process; when fidConfig is null, sdkInitialize still runs but
        // the id and token are not set here.
        if (!FacebookSdk.isInitialized()) {
            FIDPreferences.fidConfig?.let {
                FacebookSdk.setApplicationId(it.facebookAppId)
                FacebookSdk.setClientToken(it.facebookClientId)
            }
            @Suppress("DEPRECATION")
            FacebookSdk.sdkInitialize(activity.applicationContext)
        }
        LoginManager.getInstance().registerCallback(callbackManager, object : FacebookCallback<LoginResult> {
            override fun onSuccess(result: LoginResult) {
                tokenListener.onSuccess(result.accessToken.token)
            }

            override fun onCancel() {
                // Cancelling is reported as a failure, so the listener only ever sees a token or
                // an exception.
                tokenListener.onFailed(FacebookException("Facebook login cancelled"))
            }

            override fun onError(error: FacebookException) {
                tokenListener.onFailed(error)
            }
        })
    }

    override fun login(activity: Activity) {
        LoginManager.getInstance().logInWithReadPermissions(activity, PERMISSIONS)
    }

    override fun login(fragment: FidFragment) {
        @Suppress("DEPRECATION")
        LoginManager.getInstance().logInWithReadPermissions(fragment, PERMISSIONS)
    }

    /**
     * The activity is not used; the LoginManager singleton keeps the callback registered in init
     * until this runs.
     */
    override fun release(activity: Activity) {
        LoginManager.getInstance().unregisterCallback(callbackManager)
    }

    /**
     * Returns true when callbackManager recognised the request code and handled the result.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?): Boolean =
        callbackManager.onActivityResult(requestCode, resultCode, data)

    override fun logout() {
        LoginManager.getInstance().logOut()
    }

    private companion object {
        val PERMISSIONS = listOf("public_profile", "email")
    }
}
