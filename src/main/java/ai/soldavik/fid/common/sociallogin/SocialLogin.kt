/*
 * Contract for a social login provider: start login, take forwarded activity results, release and
 * log out, with outcomes going to the callback.
 */
package ai.soldavik.fid.common.sociallogin

import ai.soldavik.fid.presentation.FidFragment

import android.app.Activity
import android.content.Intent

abstract class SocialLogin(val callback: ISocialTokenListener) {
    abstract fun login(activity: Activity)

    abstract fun login(fragment: FidFragment)

    abstract fun release(activity: Activity)


    abstract fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?): Boolean

    abstract fun logout()
}
