/*
 * Shows a screen where the user writes a reply to a reported game error, attaches up to five
 * gallery images and submits it through the view model. The GameError comes in through the
 * fragment arguments and is passed to the view model in onCreate. The view model's imageList holds
 * the attached files, and the adapter is redrawn from that list after each pick. Picking images
 * first checks permissions, then opens the picker and filters out duplicates and oversized files.
 * Sending shows a loading state, observes the returned result, and then either shows an error or
 * pops back.
 */
package ai.soldavik.fid.presentation.support.error

import ai.soldavik.fid.R
import ai.soldavik.fid.common.getAppString
import ai.soldavik.fid.common.onSafeClick
import ai.soldavik.fid.common.activityresultlauncher.PickImageResult
import ai.soldavik.fid.common.activityresultlauncher.RequestPermissionResult
import ai.soldavik.fid.domain.action.ErrorReplyException
import ai.soldavik.fid.domain.model.support.GameError
import ai.soldavik.fid.infras.GallerySupport
import ai.soldavik.fid.presentation.FidFragment
import ai.soldavik.fid.presentation.common.FIDConfirmDialog
import ai.soldavik.fid.presentation.support.PreviewImageDialog
import android.Manifest
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.view.View
import android.widget.Button
import androidx.core.os.bundleOf
import androidx.fragment.app.viewModels
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import java.io.File
import kotlin.math.min

class ErrorReplyFragment : FidFragment() {

    override val layoutAttrId: Int = R.attr.fid_layout_error_reply

    override val isHideHeader: Boolean = true

    companion object {
        private const val ERROR_EXTRA = "ERROR_EXTRA"

        /**
         * The error is stored as a parcelable argument so it is restored with the fragment;
         * onCreate reads it back under the same key.
         */
        fun newInstance(error: GameError): ErrorReplyFragment {
            return ErrorReplyFragment().apply {
                arguments = bundleOf(ERROR_EXTRA to error)
            }
        }
    }

    private val viewModel : ErrorReplyViewModel by viewModels()

    private val pickImageResult = PickImageResult()
    private val permissionResult = RequestPermissionResult()

    private lateinit var btnReply : Button
    private lateinit var btnBack: Button
    private lateinit var rclvReply : RecyclerView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Both launchers are registered in onCreate because activity result callers must be
        // registered before the fragment reaches the started state.
        pickImageResult.register(this)
        permissionResult.register(this)
        val err = arguments?.getParcelable<GameError>(ERROR_EXTRA)
        // The cast throws when the argument is missing, so the fragment has to be created through
        // newInstance.
        viewModel.error = err as GameError
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        btnReply = view.findViewById(R.id.btnErrorReplyReply)
        btnBack = view.findViewById(R.id.btnSupportChatReplyBack)
        rclvReply = view.findViewById(R.id.rclvSupportChatReply)
        rclvReply.layoutManager = LinearLayoutManager(requireActivity(), LinearLayoutManager.VERTICAL, false)
        val adapter = ErrorReplyAdapter()
        adapter.apply {
            listener = object : ErrorReplyAdapter.IErrorReplyListener {
                override fun uploadImage() {
                    // Five is the attachment cap; openImageChooser applies the same number when it
                    // trims a new batch.
                    if(viewModel.imageList.size < 5){
                        checkStoragePermission()
                    } else {
                        showAlertError(
                            getString(R.string.fid_support_submit_file_max_limit_format, 5)
                        )
                    }
                }

                override fun previewImage(imageFile: File) {
                    this@ErrorReplyFragment.previewImage(imageFile)
                }

                override fun onDeleteImage(position: Int) {
                    // The adapter position is used directly as an index into the view model list,
                    // so both must keep their images in the same order.
                    viewModel.imageList.removeAt(position)
                }
            }
            // Starts with no attached images.
            resetData(emptyList())
        }
        rclvReply.adapter = adapter

        btnReply.onSafeClick {
            (rclvReply.adapter as? ErrorReplyAdapter)?.content?.let {
                sendReply(it)
            }
        }

        btnBack.onSafeClick {
            popBack()
        }
    }

    private fun sendReply(content : String) {
        showLoading()
        // Loading is hidden only when a result carries an exception or data; a result with neither
        // leaves it showing.
        viewModel.sendReply(content).observe(viewLifecycleOwner) { result ->
            val exception = result.exception
            if (exception != null) {
                hideLoading()
                exception.printStackTrace()
                showAlertError(getErrorMessage(exception))
            } else if (result.data != null) {
                hideLoading()
                popBack()
            }
        }
    }

    private fun checkStoragePermission(){
        // From Android 13 the storage permissions are never granted; gallery images need READ_MEDIA_IMAGES.
        val permissions = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) arrayOf(Manifest.permission.READ_MEDIA_IMAGES)
        else arrayOf(
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
        )
        // The first callback opens the chooser, the second does nothing, and the third offers a
        // dialog that leads to the app's settings page.
        permissionResult.checkPermission(
            requireActivity(),
            permissions,
            { openImageChooser() },
            {},
            { showPermissionDialog() }
        )
    }

    private fun showPermissionDialog() {
        FIDConfirmDialog.newInstance(
            getAppString(R.string.fid_permission_title),
            getAppString(R.string.fid_permission_storage_content),
            listener = object : FIDConfirmDialog.IFIDConfirmListener {
                override fun onPerform() {
                    openSetting()
                }

                override fun onCancel() {
                }
            }).show(this, "permission-dialog")
    }

    private fun openSetting() {
        val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
        // The package URI points the settings screen at this app's own details page.
        intent.data = Uri.fromParts("package", requireActivity().packageName, null)
        startActivity(intent)
    }

    private fun openImageChooser() {
        pickImageResult.launch(null) {
            val imageFiles = ArrayList<File>()
            var oversize = false
            it?.forEach { uri ->
                val path = GallerySupport.getRealPathFromURI(requireActivity(), "MEDIA_STORE_IMAGE_TYPE", uri)
                if(path != null) {
                    // Files are matched by their resolved path against images already attached;
                    // files within the same batch are not compared with each other.
                    val isExistImage = viewModel.imageList.any { image->
                        image.path == path
                    }
                    if(!isExistImage) {
                        // Only accept images of at most 2 MB
                        if(GallerySupport.getFileSize(requireActivity(), uri) <= 2 * 1024 * 1024){
                            imageFiles.add(File(path))
                        } else {
                            oversize = true
                        }
                    }
                }
            }

            if(imageFiles.isNotEmpty()){
                // The size of display image, maximum = 5 - the exist size
                val maxSizeOfImages = min(imageFiles.size, 5 - viewModel.imageList.size)
                viewModel.imageList.addAll(imageFiles.subList(0, maxSizeOfImages))
                (rclvReply.adapter as ErrorReplyAdapter).updateImage(viewModel.imageList)
            } else if (!it.isNullOrEmpty() && oversize){
                showAlertError(getAppString(R.string.fid_support_submit_file_oversize))
            }
        }
    }

    private fun previewImage(file : File) {
        PreviewImageDialog(file.absolutePath).show(childFragmentManager, "preview-reply-image")
    }

    private fun getErrorMessage(e : Throwable) : String {
        // Only an empty-content rejection gets its own text; other errors show their message or a
        // generic fallback.
        return if(e is ErrorReplyException && e.field == ErrorReplyException.FIELD.CONTENT){
            getAppString(R.string.fid_support_empty_description)
        } else e.message ?: getAppString(R.string.fid_common_error)
    }
}
