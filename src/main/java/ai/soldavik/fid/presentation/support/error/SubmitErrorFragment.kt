/*
 * Runs a form for reporting an error in one game: the game comes in through the fragment
 * arguments, and the user fills in server, character, error type, text and screenshots before
 * sending. onCreate copies the GameInfo into the view model and registers the permission and
 * image-picker launchers. onViewCreated builds one RecyclerView from three groups: editable info,
 * images and buttons. The info and image groups are built on the view model's error object and
 * image list. Dialogs and pickers change that shared state first and then tell the matching group
 * to refresh. Sending calls the view model, and on success it posts a fragment result and pops
 * back.
 */
package ai.soldavik.fid.presentation.support.error

import ai.soldavik.fid.R
import ai.soldavik.fid.base.adapter.group.GroupAdapter
import ai.soldavik.fid.common.getAppString
import ai.soldavik.fid.common.activityresultlauncher.PickImageResult
import ai.soldavik.fid.common.activityresultlauncher.RequestPermissionResult
import ai.soldavik.fid.common.dialog.FidSelectionDialog
import ai.soldavik.fid.common.dialog.IFidSelectionItem
import ai.soldavik.fid.domain.action.ReportGameErrorException
import ai.soldavik.fid.domain.model.support.GameCharacter
import ai.soldavik.fid.domain.model.support.GameErrorTypeInfo
import ai.soldavik.fid.domain.model.support.GameInfo
import ai.soldavik.fid.domain.model.support.GameServer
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
import androidx.core.os.bundleOf
import androidx.fragment.app.setFragmentResult
import androidx.fragment.app.viewModels
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import java.io.File

/**
 * Submit game error
 */
class SubmitErrorFragment : FidFragment() {

    private lateinit var rclvSubmitError: RecyclerView
    private val viewModel by viewModels<SubmitErrorViewModel>()
    /**
     * Built on viewModel.error, so the selection dialogs write into that object and then call
     * infoGroup's update methods to redraw the row.
     */
    private lateinit var infoGroup: ErrorInfoEditableGroupData
    /**
     * Built on viewModel.errorImageList, so every change to that list must be followed by the
     * matching imageGroup notify call to keep rows in step.
     */
    private lateinit var imageGroup: ErrorImageGroupData
    /**
     * Both launchers are created with the fragment and registered in onCreate, early in the
     * lifecycle, as AndroidX result launchers require.
     */
    private val pickImageResult = PickImageResult()
    private val permissionResult = RequestPermissionResult()

    override val layoutAttrId: Int = R.attr.fid_layout_submit_error

    override val isHideHeader: Boolean = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The !! throws if the fragment was created without newInstance, because the arguments
        // then lack GAME_INFO. It must run before onViewCreated, which reads
        // viewModel.gameInfo.name.
        viewModel.gameInfo = arguments?.getParcelable(GAME_INFO_EXTRA)!!
        pickImageResult.register(this)
        permissionResult.register(this)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        rclvSubmitError = view.findViewById(R.id.rclvSubmitError)
        rclvSubmitError.layoutManager = LinearLayoutManager(
            context, LinearLayoutManager.VERTICAL, false
        )
        val adapter = GroupAdapter()
        infoGroup = ErrorInfoEditableGroupData(viewModel.error)
        infoGroup.onClickServer = {
            showServerSelection()
        }
        infoGroup.onClickNickname = nickname@{
            // Characters are loaded per server in getCharacter after a server is picked, so
            // without a server the character list would not match any server.
            if (viewModel.error.gameServer.isNullOrBlank()) {
                showAlertError(getString(R.string.fid_support_select_character_empty_server))
                return@nickname
            }
            showCharacterSelection()
        }
        infoGroup.onClickType = {
            showErrorTypeSelection()
        }
        adapter.addGroup(infoGroup)
        imageGroup = ErrorImageGroupData(viewModel.errorImageList)
        imageGroup.listener = object : ErrorImageGroupData.IErrorImageGroupListener {
            override fun uploadImage() {
                // Five is the image cap; openImageChooser uses the same number to trim a
                // multi-pick.
                if (viewModel.errorImageList.size < 5) {
                    checkStoragePermission()
                } else {
                    showAlertError(
                        getString(
                            R.string.fid_support_submit_file_max_limit_format,
                            5
                        )
                    )
                }
            }

            override fun openImage(imgFile: File) {
                openPreviewImageDialog(imgFile)
            }

            override fun onDeleteImage(position: Int) {
                // The list entry is removed before the notify, so the group sees the new size when
                // it redraws.
                viewModel.errorImageList.removeAt(position)
                imageGroup.notifyImageRemove(position)
            }
        }
        adapter.addGroup(imageGroup)
        val buttonGroup = ErrorButtonGroupData()
        buttonGroup.listener = object : ErrorButtonGroupData.IErrorButtonListener {
            override fun onClickSend() {
                sendError()
            }

            override fun onClickBack() {
                popBack()
            }
        }
        adapter.addGroup(buttonGroup)
        infoGroup.setGameName(viewModel.gameInfo.name)
        rclvSubmitError.adapter = adapter
        // Runs only after the adapter is attached, so the groups exist when the loaded data
        // arrives.
        getErrorInfo()
    }

    private fun openPreviewImageDialog(imgFile: File) {
        PreviewImageDialog(imgFile.absolutePath).show(childFragmentManager, "")
    }

    /**
     * Only switches the loading indicator off on either outcome; unlike getCharacter and
     * sendError, a failure here shows no message.
     */
    private fun getErrorInfo() {
        showLoading()
        viewModel.getGameErrorInfo().observe(viewLifecycleOwner) {
            if (it.exception != null) {
                hideLoading()
            } else if (it.data != null) {
                hideLoading()
            }
        }
    }

    private fun getCharacter(gameServerName: String) {
        showLoading()
        // Same pattern as sendError: each emission with an exception or data ends the loading
        // state, and errors are turned into text by getErrorMessage.
        viewModel.getGameCharacter(gameServerName).observe(viewLifecycleOwner) {
            if (it.exception != null) {
                hideLoading()
                it.exception?.printStackTrace()
                showAlertError(it.exception?.getErrorMessage())
            } else if (it.data != null) {
                hideLoading()
            }
        }
    }

    /**
     * Validation errors from the view model come back as ReportGameErrorException and appear as an
     * alert naming the empty field.
     */
    private fun sendError() {
        showLoading()
        viewModel.sendError().observe(viewLifecycleOwner) {
            if (it.exception != null) {
                hideLoading()
                it.exception?.printStackTrace()
                showAlertError(it.exception?.getErrorMessage())
            } else if (it.data != null) {
                hideLoading()
                // The fragment result and popBack run inside the success alert's callback, so the
                // caller is told only after that alert hands control back.
                showAlertSuccess(getAppString(R.string.fid_report_error_success)) {
                    setFragmentResult(UPDATED_GAME_ERROR_LIST_KEY, Bundle())
                    popBack()
                }
            }
        }
    }

    private fun checkStoragePermission() {
        // The chooser opens from the granted callback; otherwise a dialog offers the app settings
        // page.
        // From Android 13 the storage permissions are never granted; gallery images need READ_MEDIA_IMAGES.
        val permissions = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) arrayOf(Manifest.permission.READ_MEDIA_IMAGES)
        else arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        // requireActivity throws if the fragment is no longer attached. The two lambdas are the
        // granted and denied callbacks.
        permissionResult.checkPermission(
            requireActivity(), permissions, {
                // granted
                openImageChooser()
            }) { // denied
                showPermissionDialog()
            }
    }

    /**
     * Example: three images are stored and the user picks four new, readable files of at most 2
     * MB. minOf(4, 5 - 3) gives 2, so only the first two are added and notifyImageInserted(2) is
     * called.
     */
    private fun openImageChooser() {
        pickImageResult.launch(null) {
            var isOversize = false
            // 2 * 1024 * 1024 = 2,097,152 bytes. A file of exactly that size passes, because the
            // check below uses <=.
            val limitSize = 2 * 1024 * 1024 // 2MB for support error image
            val listFile = mutableListOf<File>()
            it?.forEach {
                // A URI whose path cannot be resolved returns null and is dropped without any
                // message.
                GallerySupport.getRealPathFromURI(
                    requireActivity(), "MEDIA_STORE_IMAGE_TYPE", it
                )?.let { path ->
                    if (viewModel.errorImageList.all { file ->
                            file.path != path
                        }) {
                        if (GallerySupport.getFileSize(requireActivity(), it) <= limitSize) {
                            listFile.add(File(path))
                        } else {
                            isOversize = true
                        }
                    }
                }
            }
            // listFile keeps the picked order, so the subList trim keeps the earliest picks.
            if (listFile.isNotEmpty()) {
                val numberOfItemInserted =
                    minOf(listFile.size, 5 - viewModel.errorImageList.size)
                viewModel.errorImageList.addAll(
                    listFile.subList(
                        0,
                        numberOfItemInserted
                    )
                )
                imageGroup.notifyImageInserted(numberOfItemInserted)
            } else if (!it.isNullOrEmpty() && isOversize) {
                showAlertError(getAppString(R.string.fid_support_submit_file_oversize))
            }
        }
    }

    /**
     * ReportGameErrorException names the empty field, and each field gets its own string. Any
     * other throwable falls back to its message, then to the generic error string.
     */
    private fun Throwable.getErrorMessage(): String {
        return if (this is ReportGameErrorException) {
            when (field) {
                ReportGameErrorException.FIELD.GAME ->
                    getAppString(R.string.fid_support_empty_game)
                ReportGameErrorException.FIELD.SERVER_NAME ->
                    getAppString(R.string.fid_support_empty_server)
                ReportGameErrorException.FIELD.CHARACTER ->
                    getAppString(R.string.fid_support_empty_character)
                ReportGameErrorException.FIELD.ERROR_TYPE ->
                    getAppString(R.string.fid_support_empty_error_type)
                ReportGameErrorException.FIELD.DESCRIPTION ->
                    getAppString(R.string.fid_support_empty_description)
            }
        } else {
            this.message ?: getAppString(R.string.fid_common_error)
        }
    }

    private fun showServerSelection() {
        val dialog = FidSelectionDialog()
        dialog.setTitle(getAppString(R.string.fid_error_server))
        // Each entry wraps a GameServer, and the current choice is marked by comparing its name
        // with error.gameServer.
        val data = viewModel.gameServerList.map {
            object : IFidSelectionItem<GameServer> {
                override fun getTitle(): String {
                    return it.name ?: ""
                }

                override fun getData(): GameServer {
                    return it
                }

                override fun isSelected(): Boolean {
                    return it.name == viewModel.error.gameServer
                }
            }
        }
        dialog.setSelectionData(data)
        dialog.setOnSelectItem { itemSelection ->
            viewModel.error.gameServer = (itemSelection.getData() as GameServer).name
            infoGroup.updateServer()
            // A server with a null name sends an empty string to getCharacter.
            getCharacter(viewModel.error.gameServer.orEmpty())
            dialog.dismiss()
        }
        dialog.show(childFragmentManager, "server-selection-dialog")
    }

    private fun showCharacterSelection() {
        val dialog = FidSelectionDialog()
        dialog.setTitle(getAppString(R.string.fid_error_character))
        // viewModel.gameCharacterList is read as it stands when the dialog opens, so it reflects
        // the last getCharacter load.
        val data = viewModel.gameCharacterList.map {
            object : IFidSelectionItem<GameCharacter> {
                override fun getTitle(): String {
                    return it.nickname ?: ""
                }

                override fun getData(): GameCharacter {
                    return it
                }

                override fun isSelected(): Boolean {
                    // Selection is matched by nickname, so two characters with the same nickname
                    // would both show as selected.
                    return it.nickname == viewModel.error.nickName
                }
            }
        }
        dialog.setSelectionData(data)
        dialog.setOnSelectItem { itemSelection ->
            viewModel.error.nickName = (itemSelection.getData() as GameCharacter).nickname
            infoGroup.updateNickname()
            dialog.dismiss()
        }
        dialog.show(childFragmentManager, "character-selection-dialog")
    }

    private fun showErrorTypeSelection() {
        val dialog = FidSelectionDialog()
        dialog.setTitle(getAppString(R.string.fid_error_type))
        val data = viewModel.errorTypeInfoList.map {
            object : IFidSelectionItem<GameErrorTypeInfo> {
                override fun getTitle(): String {
                    return it.name ?: ""
                }

                override fun getData(): GameErrorTypeInfo {
                    return it
                }

                override fun isSelected(): Boolean {
                    // Error types are matched by their type field, not their display name. With no
                    // type chosen, the null never equals a non-null type.
                    return viewModel.error.typeInfo?.type == it.type
                }
            }
        }
        dialog.setSelectionData(data)
        dialog.setOnSelectItem { itemSelection ->
            viewModel.error.typeInfo = itemSelection.getData() as GameErrorTypeInfo
            infoGroup.updateType()
            dialog.dismiss()
        }
        dialog.show(childFragmentManager, "type-selection-dialog")
    }

    /**
     * Shown when the permission is denied. Confirming opens the system settings page, and
     * cancelling only closes the dialog.
     */
    private fun showPermissionDialog() {
        FIDConfirmDialog.newInstance(
            title = getAppString(R.string.fid_permission_title),
            content = getAppString(R.string.fid_permission_storage_content),
            listener = object : FIDConfirmDialog.IFIDConfirmListener {
                override fun onPerform() {
                    openSetting()
                }

                override fun onCancel() {

                }

            }
        ).show(this, "permission-dialog")
    }

    private fun openSetting() {
        val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
        // The package: URI picks this app's own details page in system settings.
        intent.data = Uri.fromParts("package", requireActivity().packageName, null)
        startActivity(intent)
    }

    companion object {
        private const val GAME_INFO_EXTRA = "GAME_INFO"
        /**
         * GameInfo goes into the arguments bundle, which is where onCreate reads it back under the
         * same key.
         */
        internal fun newInstance(
            gameInfo: GameInfo
        ): SubmitErrorFragment {
            return SubmitErrorFragment().apply {
                arguments = bundleOf(GAME_INFO_EXTRA to gameInfo)
            }
        }

        /**
         * Posted with an empty Bundle after a successful send; the key itself is the only signal
         * it carries.
         */
        const val UPDATED_GAME_ERROR_LIST_KEY = "UPDATED_GAME_ERROR_LIST_KEY"
    }

}
