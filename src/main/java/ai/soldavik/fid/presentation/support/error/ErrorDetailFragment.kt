/*
 * Shows the detail screen for one game error as a single list: an error-info group on top and a
 * support-chat group below, both held in one GroupAdapter. onCreate copies the error and game info
 * from the arguments into the view model, and every later step reads and replaces the error there.
 * The chat group starts the other actions: reply, resolve and image preview. A confirmed resolve
 * swaps in the returned error, refreshes both groups, reloads the chat and posts the new error as
 * a fragment result.
 */
package ai.soldavik.fid.presentation.support.error

import ai.soldavik.fid.R
import ai.soldavik.fid.base.adapter.group.GroupAdapter
import ai.soldavik.fid.base.adapter.group.GroupData
import ai.soldavik.fid.common.getAppString
import ai.soldavik.fid.common.onSafeClick
import ai.soldavik.fid.common.recyclerview.GroupDividerDecorator
import ai.soldavik.fid.domain.model.support.GameError
import ai.soldavik.fid.domain.model.support.GameInfo
import ai.soldavik.fid.presentation.FidFragment
import ai.soldavik.fid.presentation.common.FIDConfirmDialog
import ai.soldavik.fid.presentation.support.PreviewImageDialog

import android.os.Bundle
import android.view.View
import android.widget.Button

import androidx.core.os.bundleOf
import androidx.fragment.app.setFragmentResult
import androidx.fragment.app.viewModels
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

class ErrorDetailFragment : FidFragment() {
    override val layoutAttrId: Int
        get() = R.attr.fid_layout_error_detail

    private val viewModel: ErrorDetailViewModel by viewModels()
    lateinit var rclvErrorDetail: RecyclerView
    private lateinit var btnErrorDetailBack: Button

    lateinit var chatGroup: SupportChatGroupData
    private lateinit var infoGroup: ErrorInfoGroupData

    override val isHideHeader = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Both reads force-unwrap, so the fragment must be built through newInstance or onCreate
        // throws; they run here so the view model holds the error before onViewCreated reads it.
        viewModel.error = arguments?.getParcelable<GameError>(ERROR_GAME_EXTRA)!!
        viewModel.gameInfo = arguments?.getParcelable<GameInfo>(GAME_INFO_EXTRA)!!
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        rclvErrorDetail = view.findViewById(R.id.rclvErrorDetail)
        btnErrorDetailBack = view.findViewById(R.id.btnErrorDetailBack)

        rclvErrorDetail.layoutManager = LinearLayoutManager(activity, RecyclerView.VERTICAL, false)
        val groupAdapter = GroupAdapter()
        // Groups are shown in the order they are added, so the info group stays above the chat.
        infoGroup = ErrorInfoGroupData(viewModel.error).apply {
            onClickImage = { previewImage(it) }
            groupAdapter.addGroup(this)
        }
        chatGroup = SupportChatGroupData().apply {
            onClickImage = { previewImage(it) }
            onResolve = { showConfirmResolveError() }
            onReply = { reply() }
            groupAdapter.addGroup(this)
            rclvErrorDetail.addItemDecoration(getDecorator(requireActivity()))
        }
        // Reply and resolve are offered only while the status is PROCESSING; updateError repeats
        // this rule and the two places must stay in step.
        chatGroup.isShowReply = viewModel.error.status == GameError.STATUS.PROCESSING
        chatGroup.isShowResolve = viewModel.error.status == GameError.STATUS.PROCESSING
        rclvErrorDetail.adapter = groupAdapter
        val groupManager = groupAdapter.groupManager

        rclvErrorDetail.addItemDecoration(object :
            GroupDividerDecorator(
                requireActivity(),
                groupManager,
                R.drawable.fid_shape_divider_vertical,
                false,
            ) {
            // Ignore only the chat group once it has items, otherwise ignore every group
            override fun ignoreGroup(): List<GroupData<*>> {
                // This runs each time the decorator asks, so the info group gets its divider as
                // soon as the chat list loads items.
                val groups = (rclvErrorDetail.adapter as GroupAdapter).groupManager.data
                return if (chatGroup.getCount() != 0) listOf(chatGroup) else groups
            }
        })

        btnErrorDetailBack.onSafeClick {
            popBack()
        }
        infoGroup.setGameName(viewModel.gameInfo.name)
        getErrorChatList()
        getErrorTypeInfo()
    }

    private fun getErrorChatList() {
        showLoading()
        // Loading is hidden on both branches; a result with neither exception nor data leaves it
        // showing, and a null dataList clears the chat group.
        viewModel.getSupportChatList().observe(viewLifecycleOwner) { result ->
            result.exception?.let {
                hideLoading()
                it.printStackTrace()
                showAlertError(it.message)
            } ?: result.data?.let {
                hideLoading()
                chatGroup.resetData(result.data?.dataList ?: listOf())
            }
        }
    }

    private fun getErrorTypeInfo() {
        // Failures are ignored here; only a result with data refreshes the info group.
        viewModel.getTypeInfo().observe(viewLifecycleOwner) { result ->
            result.data?.let {
                infoGroup.updateTypeInfo()
            }
        }
    }

    private fun showConfirmResolveError() {
        // Only onPerform acts, so cancelling leaves the error and the screen unchanged.
        FIDConfirmDialog.newInstance(getAppString(R.string.fid_support_resolve_title),
            getAppString(R.string.fid_support_resolve_content),
            getAppString(R.string.fid_support_resolve_cancel),
            getAppString(R.string.fid_support_resolve_perform),
            object : FIDConfirmDialog.IFIDConfirmListener {
                override fun onPerform() {
                    resolveError()
                }

                override fun onCancel() {

                }
            })
            .show(childFragmentManager, "confirm-resolve")
    }

    private fun resolveError() {
        // On success the returned error replaces the current one before the fragment result is
        // set, so the result carries the updated error.
        viewModel.resolveError().observe(viewLifecycleOwner) { result ->
            result?.exception?.let {
                hideLoading()
                it.printStackTrace()
                showAlertError(it.message)
            } ?: result?.data?.let {
                hideLoading()
                result.data?.let {
                    updateError(it)
                }
                // The caller that shows this screen can listen on UPDATED_GAME_ERROR_KEY to
                // refresh its own copy of the error.
                setFragmentResult(UPDATED_GAME_ERROR_KEY, bundleOf(UPDATED_GAME_ERROR_DATA to viewModel.error))
            }
        }
    }

    private fun reply() {
        // The reply screen gets the error as it is now, including any change made by a resolve.
        navigate(ErrorReplyFragment.newInstance(viewModel.error))
    }

    /**
     * Keeps the view model, the info group and the chat buttons in step with the new error, then
     * reloads the chat, which may have changed with the new status.
     */
    private fun updateError(error: GameError) {
        viewModel.error = error
        infoGroup.data = viewModel.error
        chatGroup.isShowReply = viewModel.error.status == GameError.STATUS.PROCESSING
        chatGroup.isShowResolve = viewModel.error.status == GameError.STATUS.PROCESSING
        getErrorChatList()
    }

    private fun previewImage(uri: String) {
        PreviewImageDialog(uri).show(childFragmentManager, "preview-error-detail")
    }

    companion object {
        private const val ERROR_GAME_EXTRA = "ERROR_GAME_EXTRA"
        private const val GAME_INFO_EXTRA = "GAME_INFO_EXTRA"
        /**
         * These two are public so the listening screen can match the key and read the error under
         * the data name.
         */
        const val UPDATED_GAME_ERROR_KEY = "UPDATED_GAME_ERROR_KEY"
        const val UPDATED_GAME_ERROR_DATA = "UPDATED_GAME_ERROR_DATA"

        /**
         * The bundle keys match the ones onCreate reads, which is why this is the way to create
         * the fragment.
         */
        internal fun newInstance(gameInfo: GameInfo, error: GameError): ErrorDetailFragment {
            val fragment = ErrorDetailFragment()
            fragment.arguments = bundleOf(
                ERROR_GAME_EXTRA to error,
                GAME_INFO_EXTRA to gameInfo,
            )
            return fragment
        }
    }
}
