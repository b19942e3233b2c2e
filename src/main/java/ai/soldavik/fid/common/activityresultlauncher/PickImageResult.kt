/*
 * Opens the system picker for images with multiple selection requested and returns the chosen
 * content URIs. A missing Intent or a result other than RESULT_OK gives null. A successful pick
 * gives a list, which may be empty.
 */
package ai.soldavik.fid.common.activityresultlauncher

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.provider.MediaStore
import androidx.activity.result.contract.ActivityResultContract

class PickImageResult : IActivityResultLauncher<Unit?, List<Uri>?>() {

    override fun getActivityContract(): ActivityResultContract<Unit?, List<Uri>?> {
        return PickImageContract()
    }

    private
    class PickImageContract : ActivityResultContract<Unit?, List<Uri>?>() {
        override fun createIntent(context: Context, input: Unit?): Intent {
            return Intent().apply {
                // Asks the picker to allow choosing more than one image.
                putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true)
                setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*")
                action = Intent.ACTION_PICK
            }
        }

        override fun parseResult(resultCode: Int, intent: Intent?): List<Uri>? {
            // A null Intent gives null even when the result is RESULT_OK.
            if (intent == null) return null
            return if (resultCode == Activity.RESULT_OK) {
                val clipData = intent.clipData
                // Several picks arrive in clipData. For example, three items where one has no URI
                // give a list of two.
                if (clipData != null) {
                    ArrayList<Uri>().apply {
                        for (i in 0 until clipData.itemCount) {
                            val uri = clipData.getItemAt(i).uri
                            if (uri != null)
                                add(uri)
                        }
                    }
                } else {
                    // A single pick arrives as data. A successful result with neither clipData nor
                    // data gives an empty list, which callers can tell apart from null for a
                    // cancel.
                    intent.data?.let {
                        listOf(it)
                    } ?: emptyList()
                }
            } else {
                null
            }
        }
    }
}
