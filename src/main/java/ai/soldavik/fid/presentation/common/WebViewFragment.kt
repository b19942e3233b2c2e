/*
 * Shows one web page in a WebView, with a back button. newInstance stores the URL in the
 * arguments. onViewCreated loads that URL with JavaScript enabled and keeps FidFragment's loading
 * indicator visible from each page start to its finish. How the back button's text is cased
 * depends on FID.flavor.
 */
package ai.soldavik.fid.presentation.common

import ai.soldavik.fid.FID
import ai.soldavik.fid.FidConfig
import ai.soldavik.fid.R
import ai.soldavik.fid.common.onSafeClick
import ai.soldavik.fid.presentation.FidFragment
import android.graphics.Bitmap
import android.os.Bundle
import android.view.View
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.appcompat.widget.AppCompatButton
import androidx.core.os.bundleOf

class WebViewFragment : FidFragment() {
    lateinit var wvWebView: WebView
    lateinit var btnWebViewBack: AppCompatButton
    override val titleId: Int = R.string.fid_policy
    override val layoutAttrId: Int = R.attr.fid_layout_webview

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        wvWebView = view.findViewById(R.id.wvWebView)
        btnWebViewBack = view.findViewById(R.id.btnWebViewBack)
        // Only the FUNZY and RACING flavors show the button in all caps; every other flavor keeps
        // the text as written.
        btnWebViewBack.isAllCaps = when (FID.flavor) {
            FidConfig.FLAVOR.FUNZY, FidConfig.FLAVOR.RACING -> true
            else -> false
        }
        // With no URL argument, an empty string is passed to loadUrl.
        val url = arguments?.getString(URL_KEY) ?: ""
        wvWebView.settings.javaScriptEnabled = true
        // The client is set before loadUrl, so the first load's start and finish events reach it.
        wvWebView.webViewClient = object : WebViewClient() {

            override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                super.onPageStarted(view, url, favicon)
                // Every navigation inside the WebView shows the indicator again until that page
                // finishes.
                showLoading()
            }

            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)
                hideLoading()
            }
        }
        wvWebView.loadUrl(url)

        btnWebViewBack.onSafeClick {
            // The on-screen button uses the same onBackPress path as the fragment's own back
            // handling.
            onBackPress()
        }
    }


    companion object {
        private const val URL_KEY = "URL_KEY"
        fun newInstance(url: String): WebViewFragment {
            val fragment = WebViewFragment()
            fragment.arguments = bundleOf(URL_KEY to url)
            return fragment
        }
    }

}
