/*
 * Wraps FID3rdPartyAuthActivity in an activity result contract: the chosen provider goes in as an
 * intent extra, and the code with its verifier comes back, or null.
 */
package ai.soldavik.fid.presentation.auth3rdparty

import ai.soldavik.fid.common.activityresultlauncher.IActivityResultLauncher
import ai.soldavik.fid.domain.model.authentication.FID3rdPartyAuthResult
import android.app.Activity
import android.content.Context
import android.content.Intent
import androidx.activity.result.contract.ActivityResultContract

class FID3rdPartyAuthLauncher :
    IActivityResultLauncher<FID3rdPartyAuthLauncher.FID3RD_PARTY_AUTH_SERVICE, FID3rdPartyAuthResult?>() {
    override fun getActivityContract(): ActivityResultContract<FID3RD_PARTY_AUTH_SERVICE, FID3rdPartyAuthResult?> {
        return FID3rdPartyAuthContract()
    }

    private class FID3rdPartyAuthContract :
        ActivityResultContract<FID3RD_PARTY_AUTH_SERVICE, FID3rdPartyAuthResult?>() {
        override fun createIntent(context: Context, input: FID3RD_PARTY_AUTH_SERVICE): Intent {
            val intent = Intent(context, FID3rdPartyAuthActivity::class.java)
            intent.putExtra(
                FID3rdPartyAuthActivity.EXTRA_3RD_PARTY_AUTH_KEY,
                input.serviceName
            )
            return intent
        }

        /**
         * A cancel, including the user closing the tab, or a missing intent yields null, so null
         * means no sign-in happened.
         */
        override fun parseResult(resultCode: Int, intent: Intent?): FID3rdPartyAuthResult? {
            return if (resultCode == Activity.RESULT_OK && intent != null) intent.getParcelableExtra<FID3rdPartyAuthResult>(
                FID3rdPartyAuthActivity.EXTRA_3RD_PARTY_RESULT_KEY
            ) else null
        }
    }

    /**
     * serviceName is sent as is in the scheme query parameter of the challenge URL, so changing a
     * value changes the scheme requested from the server.
     */
    enum class FID3RD_PARTY_AUTH_SERVICE(val serviceName: String) {
        FACEBOOK("Facebook"),
        GOOGLE("Google"),
        ZALO("Zalo"),
        APPLE("Apple")
    }
}
