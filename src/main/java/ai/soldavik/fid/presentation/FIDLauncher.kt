/*
 * Supplies the activity-result contract that the launcher base class registers. The input SCREEN
 * travels to FidActivity as an extra, and the result is read back from the returned intent. The
 * FIDResult keeps its constructed type unless parseResult sets it to SUCCESS.
 */
package ai.soldavik.fid.presentation

import ai.soldavik.fid.FIDResult
import ai.soldavik.fid.SCREEN
import ai.soldavik.fid.common.activityresultlauncher.IActivityResultLauncher
import ai.soldavik.fid.domain.model.userinfo.FIDUser
import android.app.Activity
import android.content.Context
import android.content.Intent
import androidx.activity.result.contract.ActivityResultContract

/**
 * Opens FidActivity on a screen and yields SUCCESS with the signed-in account, or CANCEL when the
 * screen closes without one.
 */
class FIDLauncher : IActivityResultLauncher<SCREEN, FIDResult<FIDUser>>() {
    override fun getActivityContract(): ActivityResultContract<SCREEN, FIDResult<FIDUser>> {
        return FIDContract()
    }

    private class FIDContract : ActivityResultContract<SCREEN, FIDResult<FIDUser>>() {
        override fun createIntent(context: Context, input: SCREEN): Intent =
            Intent(context, FidActivity::class.java).putExtra(FidActivity.EXTRA_INTENT_SCREEN, input)

        override fun parseResult(resultCode: Int, intent: Intent?): FIDResult<FIDUser> = FIDResult<FIDUser>().apply {
            val user = intent?.getParcelableExtra<FIDUser>(FidActivity.EXTRA_ACCOUNT_INFO_KEY)
            // Both checks must pass; for example, RESULT_OK with no account extra leaves the
            // result as it was constructed.
            if (resultCode == Activity.RESULT_OK && user != null) {
                type = FIDResult.RESULT_TYPE.SUCCESS
                data = user
            }
        }
    }
}
