/*
 * Shows a dialog whose WebView loads the captcha page and watches its navigation for the redirect
 * address. When that address is reached, the dialog calls ICaptchaListener.onDone and closes. Load
 * and HTTP failures call onError and close it too. Views are bound in onViewCreated, and the
 * listener must already have been set through newInstance before any callback runs. The
 * show(fragment) overload checks connectivity first, so when offline the error goes to the
 * listener and no dialog appears.
 */
package ai.soldavik.fid.presentation.common

import ai.soldavik.fid.FID
import ai.soldavik.fid.FidConfig
import ai.soldavik.fid.R
import ai.soldavik.fid.common.getAppString
import ai.soldavik.fid.common.getColorFromAttr
import ai.soldavik.fid.common.gone
import ai.soldavik.fid.common.hide
import ai.soldavik.fid.common.onSafeClick
import ai.soldavik.fid.common.show
import ai.soldavik.fid.data.source.ApiConfig
import ai.soldavik.fid.domain.APIException
import ai.soldavik.fid.presentation.FidDialog
import ai.soldavik.fid.presentation.FidFragment
import android.annotation.SuppressLint
import android.annotation.TargetApi
import android.graphics.Bitmap
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ProgressBar
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView

/**
 * Dialog show captcha view.
 */
internal class CaptchaDialog : FidDialog() {
    private lateinit var wvCaptchaDlg: WebView
    private lateinit var ivCaptchaDlgClose: AppCompatImageView
    private lateinit var ivCaptchaDlgCloseApp: AppCompatImageView
    private lateinit var tvCaptchaRefresh: AppCompatTextView
    private lateinit var prbCaptchaDlgLoading: ProgressBar

    /**
     * The listener is lateinit and is only assigned in newInstance; reaching any callback on an
     * instance built another way throws UninitializedPropertyAccessException.
     */
    private lateinit var listener: ICaptchaListener

    /**
     * onDone follows the redirect; onError follows a page load failure, a main-frame HTTP error,
     * or a missing network.
     */
    interface ICaptchaListener {
        fun onDone()
        fun onError(e: APIException)
    }

    companion object {
        fun newInstance(
            listener: ICaptchaListener
        ) = CaptchaDialog().apply {
            this.listener = listener
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?): View {
        return inflater.inflate(R.layout.fid_dialog_captcha, container, false)
    }

    @SuppressLint("SetJavaScriptEnabled")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        wvCaptchaDlg = view.findViewById(R.id.wvCaptchaDlg)
        ivCaptchaDlgClose = view.findViewById(R.id.ivCaptchaDlgClose)
        ivCaptchaDlgCloseApp = view.findViewById(R.id.ivCaptchaDlgCloseApp)
        tvCaptchaRefresh = view.findViewById(R.id.tvCaptchaRefresh)
        prbCaptchaDlgLoading = view.findViewById(R.id.prbCaptchaDlgLoading)

        // Flavor decides which close icon is visible; any other flavor keeps the visibility set in
        // the layout.
        when (FID.flavor) {
            FidConfig.FLAVOR.FUNZY, FidConfig.FLAVOR.RACING -> {
                ivCaptchaDlgClose.show()
                ivCaptchaDlgCloseApp.gone()
            }
            FidConfig.FLAVOR.FBANG -> {
                ivCaptchaDlgClose.gone()
                ivCaptchaDlgCloseApp.show()
            }
            else -> {
            }
        }

        // A 1% initial scale combined with overview mode and a wide viewport makes the page fit
        // the dialog width.
        wvCaptchaDlg.setInitialScale(1)
        wvCaptchaDlg.settings.run {
            loadWithOverviewMode = true
            useWideViewPort = true
            javaScriptEnabled = true
            domStorageEnabled = true
        }
        wvCaptchaDlg.setBackgroundColor(getColorFromAttr(R.attr.fid_background_color, fidActivity))

        wvCaptchaDlg.webViewClient = object : WebViewClient() {
            // This is the String overload used on older API levels; both overloads route through
            // handleRedirect, and returning true keeps the WebView from loading the callback
            // address.
            override fun shouldOverrideUrlLoading(
                webView: WebView,
                url: String
            ): Boolean {
                return handleRedirect(url)
            }

            @TargetApi(Build.VERSION_CODES.N)
            override fun shouldOverrideUrlLoading(
                view: WebView?,
                request: WebResourceRequest?
            ): Boolean {
                return handleRedirect(request?.url?.toString())
            }

            override fun onReceivedError(
                webView: WebView?,
                errorCode: Int,
                description: String?,
                failingUrl: String?
            ) {
                handleError(errorCode, description)
            }

            @TargetApi(Build.VERSION_CODES.M)
            override fun onReceivedError(
                view: WebView?,
                request: WebResourceRequest?,
                error: WebResourceError?
            ) {
                // If the description is missing, the message falls back to the common error string
                // before handleError adds its own defaults.
                val errorMessage = (if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    error?.description?.toString()
                } else null) ?: getAppString(R.string.fid_common_error, wvCaptchaDlg.context)
                handleError(
                    errorCode = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        error?.errorCode
                    } else APIException.UNKNOWN_ERROR,
                    errorMessage = errorMessage
                )
            }

            // Because the check is != false, a null request is treated as the main frame and also
            // closes the dialog.
            override fun onReceivedHttpError(
                view: WebView?,
                request: WebResourceRequest?,
                errorResponse: WebResourceResponse?
            ) {
                // This also fires for sub-resources; only the captcha page's own failure closes the
                // dialog with an error.
                if (request?.isForMainFrame != false) handleError(errorResponse?.statusCode, errorResponse?.reasonPhrase)
            }

            override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                super.onPageStarted(view, url, favicon)

                // The isVisible guard skips view changes when the callback arrives while the
                // dialog is not on screen.
                if (isVisible) {
                    // While a page loads, only the spinner is shown; onPageFinished swaps them
                    // back.
                    prbCaptchaDlgLoading.show()
                    wvCaptchaDlg.hide()
                }
            }

            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)

                if (isVisible) {
                    prbCaptchaDlgLoading.gone()
                    wvCaptchaDlg.show()
                }
            }

            // Offline failures always report NETWORK_ERROR, whatever the WebView code was.
            // Otherwise missing values default to UNKNOWN_ERROR and the common message. The dialog
            // is always dismissed after notifying.
            private fun handleError(errorCode: Int?, errorMessage: String?) {
                if (FID.isNetworkAvailable()) {
                    listener.onError(
                        APIException(
                            errorMessage ?: getAppString(R.string.fid_common_error, FID.applicationContext),
                            errorCode ?: APIException.UNKNOWN_ERROR
                        )
                    )
                } else {
                    listener.onError(
                        APIException(
                            getAppString(R.string.fid_network_error, FID.applicationContext),
                            APIException.NETWORK_ERROR
                        )
                    )
                }

                dismiss()
            }

            // For example, a navigation to exactly ApiConfig.CAPTCHA_REDIRECT notifies onDone,
            // dismisses, and returns true. Any other address returns false and loads normally.
            private fun handleRedirect(url: String?): Boolean {
                if (isUrlCallback(url)) {
                    listener.onDone()

                    dismiss()

                    return true
                }

                return false
            }
        }

        // The callback URL is appended to the captcha address; isUrlCallback compares with the
        // same constant.
        wvCaptchaDlg.loadUrl("${ApiConfig.captchaUrl}${ApiConfig.CAPTCHA_REDIRECT}")

        // Reload goes back through onPageStarted and onPageFinished, so the spinner shows again
        // until the page is ready.
        tvCaptchaRefresh.onSafeClick {
            wvCaptchaDlg.reload()
        }

        // Both close icons dismiss without calling the listener, so the caller gets neither onDone
        // nor onError.
        ivCaptchaDlgClose.onSafeClick {
            dismiss()
        }

        ivCaptchaDlgCloseApp.onSafeClick {
            dismiss()
        }

        isCancelable = false
        dialog?.setCanceledOnTouchOutside(true)
    }

    /**
     * This is an exact string comparison: an address that adds a query, fragment or trailing slash
     * to the redirect constant is not treated as the callback.
     */
    private fun isUrlCallback(url: String?): Boolean {
        return url == ApiConfig.CAPTCHA_REDIRECT
    }

    /**
     * The tag defaults to the class's simple name, so a dialog shown without a tag is registered
     * as "CaptchaDialog" in the fragment's child manager.
     */
    fun show(fragment: FidFragment, tag: String? = null) {
        // When offline the dialog is never shown; the listener gets NETWORK_ERROR instead.
        if (FID.isNetworkAvailable()) {
            show(fragment.childFragmentManager, tag ?: CaptchaDialog::class.java.simpleName)
        } else {
            listener.onError(
                APIException(
                    getAppString(R.string.fid_network_error),
                    APIException.NETWORK_ERROR
                )
            )
        }
    }
}
