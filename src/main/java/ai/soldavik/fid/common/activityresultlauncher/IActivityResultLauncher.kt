/*
 * Wraps an ActivityResultLauncher around a contract that each subclass supplies. register must be
 * called on an activity or fragment first. After that, launch stores the caller's callback and
 * starts the contract. The registered lambda passes each result to whichever callback the latest
 * launch stored.
 */
package ai.soldavik.fid.common.activityresultlauncher

import ai.soldavik.SoldaVikLog
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContract
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity

abstract class IActivityResultLauncher<I, O> {
    private var TAG: String = this.javaClass.simpleName

    private lateinit var launcher: ActivityResultLauncher<I>
    /**
     * Only one callback is held. A second launch before the first result replaces it, so any
     * result that arrives goes to the newest callback.
     */
    private var callback: ((O) -> Unit)? = null

    /**
     * Set by either register overload and never reset here.
     */
    var isRegister: Boolean = false

    /**
     * AndroidX requires this call before the activity or fragment reaches STARTED. Otherwise
     * registerForActivityResult throws IllegalStateException.
     */
    fun register(activity: FragmentActivity) {
        launcher = activity.registerForActivityResult(getActivityContract()) {
            callback?.invoke(it)
        }
        isRegister = true
    }

    fun register(fragment: Fragment) {
        launcher = fragment.registerForActivityResult(getActivityContract()) {
            callback?.invoke(it)
        }
        isRegister = true
    }

    fun launch(input: I, callback: (O) -> Unit = {}) {
        // Without this check, launcher would be an uninitialised lateinit and throw. Instead the
        // call is logged and dropped.
        if (!isRegister) {
            SoldaVikLog.e(TAG, "Cannot launch ${this::class.java.simpleName} before register!")
            return
        }
        this.callback = callback
        launcher.launch(input)
    }

    protected abstract fun getActivityContract(): ActivityResultContract<I, O>
}
