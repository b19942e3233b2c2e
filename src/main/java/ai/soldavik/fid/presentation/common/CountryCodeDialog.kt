/*
 * Presents a searchable country picker. newInstance stores the list in arguments, and
 * onViewCreated reads it back into a CountryCodeAdapter, sizes the main layout for the orientation
 * and picks a close icon by FID.flavor. Typing in the search field runs the adapter's filter and
 * toggles the clear icon. Picking a row clears the search and then forwards the country to the
 * listener from setListener. dismiss hides the soft keyboard before closing.
 */
package ai.soldavik.fid.presentation.common

import ai.soldavik.fid.FID
import ai.soldavik.fid.FidConfig.FLAVOR
import ai.soldavik.fid.R
import ai.soldavik.fid.common.gone
import ai.soldavik.fid.common.hide
import ai.soldavik.fid.common.onSafeClick
import ai.soldavik.fid.common.recyclerview.DividerDecorator
import ai.soldavik.fid.common.show
import ai.soldavik.fid.domain.model.CountryCode
import ai.soldavik.fid.presentation.FidDialog
import ai.soldavik.fid.utils.KeyboardUtility

import android.content.res.Configuration
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.os.bundleOf
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

class CountryCodeDialog: FidDialog() {

    companion object {
        private const val COUNTRY_CODE_LIST_KEY = "COUNTRY_CODE_LIST_KEY"

        fun newInstance(countryCodeList: List<CountryCode>): CountryCodeDialog {
            return CountryCodeDialog().apply {
                // Read back in onViewCreated under the same key; if nothing is found there, the
                // list stays empty.
                arguments = bundleOf(COUNTRY_CODE_LIST_KEY to countryCodeList)
            }
        }
    }

    /**
     * Null until onViewCreated builds it, which is why the text watcher reaches it with a safe
     * call.
     */
    private var adapter: CountryCodeAdapter? = null
    private lateinit var ivCountryCodeDlgClose: AppCompatImageView
    private lateinit var ivCountryCodeDlgCloseApp: AppCompatImageView
    private lateinit var rclvCountryCodeDlg: RecyclerView
    private lateinit var ivCountryCodeDlgClear: AppCompatImageView
    private lateinit var edtCountryCodeDlgSearch: AppCompatEditText
    private lateinit var constCountryCodeDlgMain: ConstraintLayout

    /**
     * Kept only on this instance and not in arguments, so a recreated dialog has no listener until
     * setListener is called again; a pick then only clears the search.
     */
    private var listener: ICountryCodePopupListener? = null

    fun setListener(listener: ICountryCodePopupListener?) {
        this.listener = listener
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?): View {
        return inflater.inflate(R.layout.fid_layout_country_code_tooltip, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        ivCountryCodeDlgClose = view.findViewById(R.id.ivCountryCodeDlgClose)
        ivCountryCodeDlgCloseApp = view.findViewById(R.id.ivCountryCodeDlgCloseApp)
        rclvCountryCodeDlg = view.findViewById(R.id.rclvCountryCodeDlg)
        ivCountryCodeDlgClear = view.findViewById(R.id.ivCountryCodeDlgClear)
        edtCountryCodeDlgSearch = view.findViewById(R.id.edtCountryCodeDlgSearch)
        constCountryCodeDlgMain = view.findViewById(R.id.constCountryCodeDlgMain)
        // Percent sizes are applied only when the parent is a ConstraintLayout; other layout
        // params keep their XML size. The ratios come from fidActivity, with separate landscape
        // and portrait pairs.
        when (val params = constCountryCodeDlgMain.layoutParams) {
            is ConstraintLayout.LayoutParams -> {
                if (constCountryCodeDlgMain.resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    params.matchConstraintPercentHeight = fidActivity.getLandscapeHeightRatio()
                    params.matchConstraintPercentWidth = fidActivity.getLandscapeWidthRatio()
                } else {
                    params.matchConstraintPercentHeight = fidActivity.getPortraitHeightRatio()
                    params.matchConstraintPercentWidth = fidActivity.getPortraitWidthRatio()
                }
            }
            else -> Unit
        }
        // FUNZY and RACING show one close icon and FBANG shows the other; other flavors leave both
        // icons as the layout sets them.
        when (FID.flavor) {
            FLAVOR.FUNZY, FLAVOR.RACING -> {
                ivCountryCodeDlgClose.show()
                ivCountryCodeDlgCloseApp.gone()
            }

            FLAVOR.FBANG -> {
                ivCountryCodeDlgClose.gone()
                ivCountryCodeDlgCloseApp.show()
            }

            else -> Unit
        }
        rclvCountryCodeDlg.layoutManager = LinearLayoutManager(rclvCountryCodeDlg.context, LinearLayoutManager.VERTICAL, false)
        adapter = CountryCodeAdapter().apply {
            onCountryCodeClick = {
                edtCountryCodeDlgSearch.text?.clear()
                listener?.onClickCountryCode(it)
            }
            arguments?.getParcelableArrayList<CountryCode>(COUNTRY_CODE_LIST_KEY)?.let {
                resetCountryCodeList(it)
            }
        }
        rclvCountryCodeDlg.adapter = adapter
        rclvCountryCodeDlg.addItemDecoration(DividerDecorator(rclvCountryCodeDlg.context, R.drawable.fid_shape_divider_vertical))
        edtCountryCodeDlgSearch.addTextChangedListener(object: TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) = Unit
            // Each edit filters on the current text; Filter publishes asynchronously, so the list
            // updates after this returns while the clear icon changes at once.
            override fun afterTextChanged(s: Editable?) {
                adapter?.filter?.filter(s)
                invalidateClearIcon()
            }
        })
        ivCountryCodeDlgClear.onSafeClick {
            // Goes through the text watcher, so the full list returns and the clear icon hides.
            edtCountryCodeDlgSearch.text?.clear()
        }
        ivCountryCodeDlgClose.onSafeClick {
            dismiss()
        }
        ivCountryCodeDlgCloseApp.onSafeClick {
            dismiss()
        }
        // Blocks back-button and programmatic cancelling through the fragment; the next line then
        // separately allows closing by touching outside.
        isCancelable = false
        // The dialog exists once the view is created; a null dialog would skip this silently.
        dialog?.setCanceledOnTouchOutside(true)

    }



    private fun invalidateClearIcon() {
        // Shows the icon only while there is text; a null Editable leaves the icon as it is.
        edtCountryCodeDlgSearch.text?.let { text ->
            if (text.isNotEmpty()) {
                ivCountryCodeDlgClear.show()
            } else {
                ivCountryCodeDlgClear.hide()
            }
        }
    }

    interface ICountryCodePopupListener {
        fun onClickCountryCode(countryCode: CountryCode)
    }

    override fun dismiss() {
        // Runs before super.dismiss while the field is still attached; requireContext throws if
        // the fragment has already been detached.
        KeyboardUtility.hideSoftKeyboard(requireContext(), edtCountryCodeDlgSearch)
        super.dismiss()
    }
}
