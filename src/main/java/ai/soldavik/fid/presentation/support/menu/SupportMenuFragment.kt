/*
 * Builds the support screen as a four-column grid of six SUPPORT_TYPE entries, where a tap either
 * navigates inside the app or opens an external link. The view model's support info is requested
 * once the grid is set up, and it is read again on every tap. ACCOUNT and SUBMIT_ERROR navigate to
 * other fragments. Every other entry goes through openUrl, which starts a VIEW intent and falls
 * back from the app link to the web link.
 */
package ai.soldavik.fid.presentation.support.menu

import ai.soldavik.fid.FID
import ai.soldavik.fid.FIDPreferences
import ai.soldavik.fid.R
import ai.soldavik.fid.common.recyclerview.SpaceItemDecoration
import ai.soldavik.fid.domain.model.support.SUPPORT_TYPE
import ai.soldavik.fid.presentation.FidFragment
import ai.soldavik.fid.presentation.account.AccountDetailFragment
import ai.soldavik.fid.presentation.connectaccount.ConnectAccountFragment
import ai.soldavik.fid.presentation.support.error.ErrorListFragment

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View

import androidx.fragment.app.viewModels
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

internal class SupportMenuFragment : FidFragment() {
    private lateinit var rclvSupportMenu: RecyclerView

    override val layoutAttrId: Int = R.attr.fid_layout_support_menu
    override val isHideHeader: Boolean = true

    private val viewModel by viewModels<SupportMenuViewModel>()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        rclvSupportMenu = view.findViewById(R.id.rclvSupportMenu)
        // With four spans and six items, the grid lays out one full row of four and a second row
        // of two.
        rclvSupportMenu.layoutManager =
            GridLayoutManager(context, 4, RecyclerView.VERTICAL, false)
        // The spacing falls back to 0 px when FID.applicationContext is null.
        rclvSupportMenu.addItemDecoration(
            SpaceItemDecoration(
                FID.applicationContext?.resources?.getDimensionPixelSize(
                    R.dimen.fid_dimen_4px
                ) ?: 0
            )
        )
        val adapter = SupportMenuAdapter()
        adapter.apply {
            onItemSelected = {
                when (it) {
                    SUPPORT_TYPE.ACCOUNT -> {
                        openAccount()
                    }
                    SUPPORT_TYPE.SUBMIT_ERROR -> {
                        submitError()
                    }
                    else -> {
                        // The info is read when the tap happens, not captured when the adapter is
                        // built, so each tap uses whatever the view model holds at that moment.
                        val supportInfo = viewModel.info
                        openUrl(supportInfo.getAppUrl(it), supportInfo.getWebUrl(it))
                    }
                }
            }
        }
        // HOTLINE is not in this list, so the grid never shows it.
        adapter.resetData(
            listOf(
                SUPPORT_TYPE.FAN_PAGE,
                SUPPORT_TYPE.GROUP,
                SUPPORT_TYPE.CHAT,
                SUPPORT_TYPE.ACCOUNT,
                SUPPORT_TYPE.WEBSITE,
                SUPPORT_TYPE.SUBMIT_ERROR
            )
        )
        rclvSupportMenu.adapter = adapter
        getSupportInfo()
    }

    private fun getSupportInfo() {
        viewModel.getSupportInfo()
    }

    // Tries the app link first and falls back to the web link when no app can handle it
    private fun openUrl(appUrl: String, webUrl: String) {
        openIntent(appUrl) {
            openIntent(webUrl)
        }
    }

    /**
     * Only ActivityNotFoundException is caught, and onError runs after it if one was given.
     * openUrl passes no onError for the web link, so when neither link can be opened the failure
     * is only printed.
     */
    private fun openIntent(url: String, onError: (() -> Unit)? = null) {
        try {
            val intent = Intent(
                Intent.ACTION_VIEW,
                Uri.parse(url)
            )
            requireActivity().startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            e.printStackTrace()
            onError?.invoke()
        }
    }

    private fun submitError() {
        navigate(ErrorListFragment.newInstance(viewModel.info))
    }

    private fun openAccount() {
        val token = FIDPreferences.authentication
        // A missing token and a guest token both lead to AccountDetailFragment. Only a token that
        // is present and not a guest leads to ConnectAccountFragment.
        if ((token == null) || token.isGuestAccount()) {
            navigate(AccountDetailFragment())
        } else {
            navigate(ConnectAccountFragment())
        }
    }


}
