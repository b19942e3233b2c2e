/*
 * Base screen that inflates its layout from a theme attribute and, once the view exists, passes
 * its title and header visibility to the hosting FidActivity and hides the keyboard. The loading
 * and alert helpers all forward to that activity, so each subclass must be hosted by a FidActivity
 * or the casts throw.
 */
package ai.soldavik.fid.presentation

import ai.soldavik.SoldaVikFragment
import ai.soldavik.fid.R
import ai.soldavik.fid.common.HEADER_ALERT_TYPE
import ai.soldavik.fid.common.getAppString
import ai.soldavik.fid.common.getContextInFragment
import ai.soldavik.fid.common.getResIdFromAttribute
import ai.soldavik.fid.utils.KeyboardUtility

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.annotation.AttrRes
import androidx.annotation.StringRes

abstract class FidFragment : SoldaVikFragment() {
    @get:AttrRes
    abstract val layoutAttrId: Int

    @StringRes
    open val titleId: Int = 0

    open val isHideHeader: Boolean
        get() = false

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // layoutAttrId is a theme attribute, resolved here to the layout resource of the current
        // theme; the view is not attached to container at this point.
        return inflater.inflate(
            requireContext().getResIdFromAttribute(layoutAttrId),
            container,
            false
        )
    }

    /**
     * Subclasses that override this must call super so the title, header and keyboard state are
     * applied.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val activity = activity as FidActivity
        activity.setTitleId(titleId)
        if (isHideHeader) {
            activity.hideHeader()
        } else {
            activity.showHeader()
        }
        // Runs on each view creation, so a keyboard left open by the previous screen is closed.
        getContextInFragment { context ->
            KeyboardUtility.dontShowKeyboard(context)
            KeyboardUtility.hideSoftKeyboard(context, view)
        }
    }

    fun showLoading() {
        (activity as FidActivity).showLoading()
    }

    fun hideLoading() {
        (activity as FidActivity).hideLoading()
    }

    fun showCommonError(itemConsumer: (() -> Unit)? = null) {
        showAlertError(getAppString(R.string.fid_common_error), itemConsumer)
    }

    fun showAlertError(error: String?, itemConsumer: (() -> Unit)? = null) {
        showHeaderAlert(HEADER_ALERT_TYPE.ERROR, error, itemConsumer)
    }

    fun showAlertSuccess(message: String?, okBtnClickListener: (() -> Unit)? = null) {
        showHeaderAlert(HEADER_ALERT_TYPE.SUCCESS, message, okBtnClickListener)
    }

    /**
     * Error and success alerts differ only in the HEADER_ALERT_TYPE passed; the optional callback
     * goes to the activity unchanged.
     */
    private fun showHeaderAlert(
        type: HEADER_ALERT_TYPE,
        content: String?,
        itemConsumer: (() -> Unit)? = null
    ) {
        (activity as FidActivity).showHeaderAlert(type, content, itemConsumer)
    }
}
