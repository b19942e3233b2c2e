/*
 * Starts FID3rdPartyAuthActivity in logout mode and reports whether the end-session redirect came
 * back.
 */
package ai.soldavik.fid.presentation.auth3rdparty

import ai.soldavik.fid.common.activityresultlauncher.IActivityResultLauncher
import android.app.Activity
import android.content.Context
import android.content.Intent
import androidx.activity.result.contract.ActivityResultContract

class FIDLogout3rdPartyAuthLauncher : IActivityResultLauncher<Unit, Boolean>() {
    override fun getActivityContract(): ActivityResultContract<Unit, Boolean> {
        return FIDLogout3rdPartyAuthContract()
    }

    private class FIDLogout3rdPartyAuthContract() : ActivityResultContract<Unit, Boolean>() {
        override fun createIntent(context: Context, input: Unit): Intent {
            val intent = Intent(context, FID3rdPartyAuthActivity::class.java)
            intent.putExtra(
                FID3rdPartyAuthActivity.EXTRA_3RD_PARTY_AUTH_KEY,
                FID3rdPartyAuthActivity.LOGOUT_3RD_PARTY_AUTH
            )
            return intent
        }

        override fun parseResult(resultCode: Int, intent: Intent?): Boolean {
            // True only for RESULT_OK, which the activity sets when the post-logout redirect
            // reaches onNewIntent; closing the tab first gives RESULT_CANCELED and so false.
            return Activity.RESULT_OK == resultCode
        }
    }
}
