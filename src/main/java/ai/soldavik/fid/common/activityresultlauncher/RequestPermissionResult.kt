/*
 * Requests several runtime permissions at once through RequestMultiplePermissions. The result map
 * is sorted into exactly one of three optional callbacks: all granted, denied where the rationale
 * can still be shown, or denied where it cannot.
 */
package ai.soldavik.fid.common.activityresultlauncher

import android.app.Activity
import androidx.activity.result.contract.ActivityResultContract
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.app.ActivityCompat

class RequestPermissionResult : IActivityResultLauncher<Array<String>, Map<String, Boolean>>() {

    override fun getActivityContract(): ActivityResultContract<Array<String>, Map<String, Boolean>> {
        return ActivityResultContracts.RequestMultiplePermissions()
    }

    fun checkPermission(
        activity: Activity,
        permissionArray: Array<String>,
        onGranted: (() -> Unit)? = null,
        onDeny: (() -> Unit)? = null,
        onIgnore: (() -> Unit)? = null
    ) {
        // The activity is used only after the result arrives, to query the rationale. The request
        // itself goes through whatever was registered.
        launch(permissionArray) {
            // all returns true on an empty map, so an empty result goes to onGranted.
            val isAllGranted = it.all { permission -> permission.value }
            // A false rationale for any denied permission routes to onIgnore. Otherwise a denial
            // goes to onDeny. Granted permissions have no rationale, so they are left out.
            val permissionNotShowAgain = it.isNotEmpty() && it.filterValues { granted -> !granted }.keys.any { permission ->
                !ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)
            }
            when {
                // Order matters: all granted is checked first, and a no-rationale denial is
                // checked before a plain denial. For example, CAMERA granted and LOCATION denied
                // with rationale true goes to onDeny. With rationale false, it goes to onIgnore.
                isAllGranted -> {
                    onGranted?.invoke()
                }
                permissionNotShowAgain -> {
                    onIgnore?.invoke()
                }
                else -> {
                    onDeny?.invoke()
                }
            }
        }
    }
}
