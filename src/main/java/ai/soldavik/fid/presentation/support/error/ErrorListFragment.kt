/*
 * Shows a paged list of one game's reported errors, plus a hotline row and buttons to report a new
 * error or go back. The game info is read from the arguments in onCreate and kept on the view
 * model, which loads pages that the fragment passes to the adapter. A reset load replaces the
 * adapter's data and a load-more appends to it. Results from the detail and submit screens either
 * refresh one item in place or reload from the first page, and both listeners are cleared in
 * onDestroy.
 */
package ai.soldavik.fid.presentation.support.error

import ai.soldavik.fid.R
import ai.soldavik.fid.common.onSafeClick
import ai.soldavik.fid.common.recyclerview.DividerDecorator
import ai.soldavik.fid.common.widget.LeftRightTextView
import ai.soldavik.fid.domain.model.DataPage
import ai.soldavik.fid.domain.model.support.GameError
import ai.soldavik.fid.domain.model.support.GameInfo
import ai.soldavik.fid.presentation.FidFragment
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Parcelable
import android.view.View
import android.widget.Button
import androidx.core.os.bundleOf
import androidx.fragment.app.clearFragmentResultListener
import androidx.fragment.app.setFragmentResultListener
import androidx.fragment.app.viewModels
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

class ErrorListFragment : FidFragment() {

    private val viewModel: ErrorListViewModel by viewModels()

    override val layoutAttrId: Int = R.attr.fid_layout_error_list
    override val isHideHeader: Boolean = true

    private lateinit var rclvReport: RecyclerView
    private lateinit var lrtvHotline: LeftRightTextView
    private lateinit var btnReport: Button
    private lateinit var btnBack: Button
    /**
     * Held by the fragment rather than the view, so its items survive a view rebuild when another
     * screen is pushed and popped; the itemCount check in onViewCreated depends on this.
     */
    internal val adapter = GameErrorAdapter()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Only works with arguments built by newInstance; a missing GameInfo throws here because
        // of the !! operator.
        viewModel.gameInfo = arguments?.getParcelable<GameInfo>(GAME_INFO_EXTRA)!!
        // The detail screen sends back one edited GameError, and only that row is updated; a value
        // that is not a GameError is ignored by the safe cast.
        setFragmentResultListener(ErrorDetailFragment.UPDATED_GAME_ERROR_KEY) { key, bundle ->
            if (key == ErrorDetailFragment.UPDATED_GAME_ERROR_KEY)
                (bundle.getParcelable<Parcelable>(ErrorDetailFragment.UPDATED_GAME_ERROR_DATA) as? GameError)?.let {
                    adapter.notifyErrorItemChanged(it)
                }
        }
        // A submitted report changes the list, so paging restarts from the first page and the
        // adapter's contents are replaced.
        setFragmentResultListener(SubmitErrorFragment.UPDATED_GAME_ERROR_LIST_KEY) { key, _ ->
            if (key == SubmitErrorFragment.UPDATED_GAME_ERROR_LIST_KEY)
                getErrorList(true) { data ->
                    adapter.resetData(data.dataList, data.isHasMore)
                }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        btnReport = view.findViewById(R.id.btnReportListReport)
        btnBack = view.findViewById(R.id.btnReportListBack)
        lrtvHotline = view.findViewById(R.id.lrtvReportListHotline)
        rclvReport = view.findViewById(R.id.rclvReportList)

        rclvReport.addItemDecoration(
            DividerDecorator(
                getActivity(),
                R.drawable.fid_shape_divider_vertical,
                true
            )
        )
        rclvReport.layoutManager = LinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false)
        // Uses the default isReset of false, so the next page is appended without showing the
        // loading overlay.
        adapter.onLoadMore = {
            getErrorList { data ->
                adapter.addListItem(data.dataList, data.isHasMore)
            }
        }
        adapter.onClickErrorItem = {
            openDetail(it)
        }

        // On first creation the adapter is empty and a reset load runs; when returning from a
        // pushed screen it still holds its rows, so nothing is reloaded.
        if (adapter.itemCount == 0) {
            getErrorList(true) { data ->
                adapter.resetData(data.dataList, data.isHasMore)
            }
        }
        rclvReport.adapter = adapter

        lrtvHotline.setLeftText(getString(R.string.fid_support_hotline_format, "0123456789"))
        lrtvHotline.onSafeClick { callHotline() }
        btnReport.onSafeClick {
            navigate(SubmitErrorFragment.newInstance(viewModel.gameInfo))
        }
        btnBack.onSafeClick { popBack() }
    }

    override fun onDestroy() {
        super.onDestroy()
        clearFragmentResultListener(ErrorDetailFragment.UPDATED_GAME_ERROR_KEY)
        clearFragmentResultListener(SubmitErrorFragment.UPDATED_GAME_ERROR_LIST_KEY)
    }

    /**
     * isReset both restarts paging in the view model and decides whether the loading overlay is
     * shown and hidden.
     */
    private fun getErrorList(isReset: Boolean = false, onDone: ((DataPage<GameError>) -> Unit)) {
        if (isReset)
            showLoading()
        // Observation is tied to the view's lifecycle, so it stops when the view is destroyed.
        viewModel.getErrorList(isReset).observe(viewLifecycleOwner) { result ->
            when {
                result.exception != null -> {
                    if (isReset)
                        hideLoading()
                    // The next scroll to the end asks for a failed page again.
                    adapter.isLoading = false
                    result.exception?.printStackTrace()
                    // Falls back to an empty message when the exception carries none.
                    showAlertError(result.exception?.message ?: "")
                }
                result.data != null -> {
                    if (isReset)
                        hideLoading()
                    // A result with neither exception nor data is ignored by the when.
                    onDone(result.data ?: DataPage())
                }
            }
        }
    }

    private fun openDetail(error: GameError) {
        navigate(ErrorDetailFragment.newInstance(viewModel.gameInfo, error))
    }

    /**
     * ACTION_DIAL only opens the dialer with the number filled in, so the user still places the
     * call.
     */
    private fun callHotline() {
        val intent = Intent(Intent.ACTION_DIAL)
        intent.data = Uri.parse("tel:0123456789")
        requireActivity().startActivity(intent)
    }

    companion object {
        private const val GAME_INFO_EXTRA = "GAME_INFO_EXTRA"

        /**
         * Stores gameInfo under the key that onCreate reads back.
         */
        internal fun newInstance(gameInfo: GameInfo) =
            ErrorListFragment().also {
                it.arguments = bundleOf(
                    GAME_INFO_EXTRA to gameInfo
                )
            }
    }
}
