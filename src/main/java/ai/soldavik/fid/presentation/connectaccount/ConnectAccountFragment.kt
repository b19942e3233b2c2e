/*
 * Collects a phone number and acceptance of the terms, then checks the number with the view model
 * before moving on to password creation. onViewCreated binds the views and changes the labels when
 * a third-party login type is stored. It then wires the listeners, builds the terms text and
 * applies the current country code once the country list is available. The confirm button is
 * enabled only while the box is checked and the number is valid. Confirm, or submit from the
 * keyboard, runs checkAllow, which shows an error or passes the number on to
 * ConnectAccountCreatePassFragment.
 */
package ai.soldavik.fid.presentation.connectaccount

import ai.soldavik.fid.FID
import ai.soldavik.fid.FIDPreferences
import ai.soldavik.fid.FidConfig
import ai.soldavik.fid.R
import ai.soldavik.fid.common.FidActionResult
import ai.soldavik.fid.common.getAppColor
import ai.soldavik.fid.common.getAppString
import ai.soldavik.fid.common.getColorFromAttr
import ai.soldavik.fid.common.getStringFromAttribute
import ai.soldavik.fid.common.gone
import ai.soldavik.fid.common.onSafeClick
import ai.soldavik.fid.common.widget.PhoneInput
import ai.soldavik.fid.common.widget.SpannableBuilder
import ai.soldavik.fid.data.source.ApiConfig
import ai.soldavik.fid.domain.model.CountryCode
import ai.soldavik.fid.presentation.FidFragment
import ai.soldavik.fid.presentation.common.CountryCodeDialog
import ai.soldavik.fid.presentation.common.WebViewFragment
import ai.soldavik.fid.presentation.connectaccount.createpass.ConnectAccountCreatePassFragment

import android.content.res.ColorStateList
import android.os.Bundle
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.View

import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatCheckBox
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.widget.CompoundButtonCompat
import androidx.fragment.app.viewModels

internal class ConnectAccountFragment : FidFragment() {
    /**
     * Scoped to this fragment by viewModels(), so the cached country list and the selected code
     * outlive a view recreation such as a rotation.
     */
    private val viewModel: ConnectAccountViewModel by viewModels()

    override val layoutAttrId: Int
        get() = R.attr.fid_layout_connect_account

    private lateinit var piConnectAccountPhone: PhoneInput
    private lateinit var cbConnectAccountTerm: AppCompatCheckBox
    private lateinit var btnConnectAccountConfirm: AppCompatButton
    /**
     * Nullable and only reached through safe calls, so a layout without this id does not fail
     * here.
     */
    private var btnConnectAccountBack: AppCompatButton? = null
    private lateinit var tvConnectAccountTerm: AppCompatTextView
    private var tvConnectAccountLabel: AppCompatTextView? = null

    /**
     * Evaluated once when the fragment instance is built, so a later change to typeLogin3rd does
     * not change the title of an existing instance.
     */
    override val titleId: Int =
        if (FIDPreferences.typeLogin3rd != null) {
            R.string.fid_register_title
        } else {
            R.string.fid_update_phone
        }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        piConnectAccountPhone = view.findViewById(R.id.piConnectAccountPhone)
        cbConnectAccountTerm = view.findViewById(R.id.cbConnectAccountTerm)
        btnConnectAccountConfirm = view.findViewById(R.id.btnConnectAccountConfirm)
        btnConnectAccountBack = view.findViewById(R.id.btnConnectAccountBack)
        tvConnectAccountTerm = view.findViewById(R.id.tvConnectAccountTerm)
        tvConnectAccountLabel = view.findViewById(R.id.tvConnectAccountLabel)

        if (FIDPreferences.typeLogin3rd != null) {
            btnConnectAccountConfirm.text = getAppString(R.string.fid_confirm)
            tvConnectAccountLabel?.text = getAppString(R.string.fid_update_phone)

            // In this flavor the terms row is hidden and the box is pre-checked, so the button
            // state then depends only on the phone number. The checked-change listener is attached
            // later in setupTerm, and the explicit invalidateActionButton call after it picks up
            // this state.
            if (FID.flavor == FidConfig.FLAVOR.FBANG) {
                cbConnectAccountTerm.gone()
                tvConnectAccountTerm.gone()
                cbConnectAccountTerm.setChecked(true)
            }
        }

        piConnectAccountPhone.setPhoneInputListener(object : PhoneInput.IPhoneInputListener {
            override fun onTextChange(text: String, isValid: Boolean) {
                invalidateActionButton()
            }

            override fun onClickFlagView() {
                showCountryCodeDialog()
            }

            // Submitting from the keyboard honours the same enabled state as the button, so an
            // invalid number or unchecked terms cannot reach checkAllow this way.
            override fun onSubmit() {
                if (btnConnectAccountConfirm.isEnabled) {
                    checkAllow()
                }
            }
        })

        btnConnectAccountBack?.onSafeClick {
            popBack()
        }
        btnConnectAccountConfirm.onSafeClick {
            checkAllow()
        }

        setupTerm()
        // Listeners fire only on later changes, so the initial enabled state is computed here
        // once.
        invalidateActionButton()

        // The list passed to the callback is ignored, and the input takes
        // viewModel.currentCountryCode instead.
        getCountryCodeList {
            piConnectAccountPhone.setCountryCode(viewModel.currentCountryCode)
        }
    }

    private fun getCountryCodeList(onDone: (List<CountryCode>) -> Unit) {
        // An empty cached list triggers a fetch.
        if (viewModel.countryCodeList.isEmpty()) {
            showLoading()
            // Observed with viewLifecycleOwner, so the callback stops when the view is destroyed.
            // An exception shows the generic error. Non-null data hides the loading indicator and
            // hands the list on.
            viewModel.getCountryCode().observe(viewLifecycleOwner, { result ->
                if (result?.exception != null) {
                    hideLoading()

                    showCommonError()
                } else if (result?.data != null) {
                    hideLoading()
                    onDone.invoke(result.data ?: listOf())
                }
            })
        } else {
            onDone.invoke(viewModel.countryCodeList)
        }
    }

    private fun setupTerm() {
        // The first matching state wins. A checked box takes the theme checkbox color, and the
        // empty array matches every other case, which gets grey.
        val states = arrayOf(
            intArrayOf(android.R.attr.state_checked),
            intArrayOf()
        )

        val colors = intArrayOf(
            getColorFromAttr(R.attr.fid_checkbox_color, activity),
            getAppColor(R.color.fid_grey_40)
        )

        CompoundButtonCompat.setButtonTintList(
            cbConnectAccountTerm,
            ColorStateList(states, colors)
        )

        cbConnectAccountTerm.setOnCheckedChangeListener { _, _ ->
            invalidateActionButton()
        }

        // LinkMovementMethod is what lets the ClickableSpans receive taps. The transparent
        // highlight hides the default press highlight.
        tvConnectAccountTerm.movementMethod = LinkMovementMethod.getInstance()
        tvConnectAccountTerm.highlightColor = getAppColor(R.color.fid_transparent)
        val text = SpannableBuilder(
            getAppString(R.string.fid_register_term_p1, activity)
        )
            .withSpan(object : ClickableSpan() {
                override fun onClick(widget: View) {
                    // Setting isChecked fires the checked-change listener set above, so tapping
                    // this text re-evaluates the confirm button just like tapping the box.
                    cbConnectAccountTerm.isChecked = !cbConnectAccountTerm.isChecked
                }

                override fun updateDrawState(ds: TextPaint) {
                    ds.color =
                        getColorFromAttr(R.attr.fid_text_primary_color, activity)
                    ds.isUnderlineText = false
                }
            })
            .appendText(" " + getAppString(R.string.fid_register_term_p2, activity))
            .withSpan(object : ClickableSpan() {
                override fun onClick(widget: View) {
                    // The second span opens the terms page instead of toggling the box.
                    openTermWebView()
                }

                override fun updateDrawState(ds: TextPaint) {
                    super.updateDrawState(ds)
                    ds.color =
                        getColorFromAttr(R.attr.fid_text_link_color, activity)
                    ds.isUnderlineText = false
                }
            })

        tvConnectAccountTerm.text = text.spannedText
    }

    private fun showCountryCodeDialog() {
        // The dialog lists the cached country codes. The choice is stored in the view model as
        // well as in the input, so onViewCreated can reapply it after the view is rebuilt.
        val dialog = CountryCodeDialog.newInstance(viewModel.countryCodeList)
        dialog.setListener(object : CountryCodeDialog.ICountryCodePopupListener {
            override fun onClickCountryCode(countryCode: CountryCode) {
                viewModel.currentCountryCode = countryCode
                piConnectAccountPhone.setCountryCode(countryCode)
                dialog.dismiss()
            }
        })
        // Shown on childFragmentManager so the dialog belongs to this fragment.
        dialog.show(childFragmentManager, CountryCodeDialog::class.java.simpleName)
    }

    private fun checkAllow() {
        showLoading()
        // The number is read once, so navigation uses exactly the string that was checked even if
        // the field is edited while loading.
        val phoneNumber = piConnectAccountPhone.getContent()
        viewModel.checkAllow(phoneNumber)
            .observe(viewLifecycleOwner, { result: FidActionResult<Boolean>? ->
            if (result?.exception != null) {
                hideLoading()
                showAlertError(result.exception?.message)
            } else if (result?.data != null) {
                hideLoading()
                // False means the number is already registered, so an alert is shown. True moves
                // on to password creation with the same number.
                if (result.data == false) {
                    showAlertError(
                        getAppString(R.string.fid_register_phone_exist, activity)
                    )
                } else {
                    navigateToInputPasswordScreen(phoneNumber)
                }
            }
        })
    }

    private fun navigateToInputPasswordScreen(phoneNumber: String) {
        navigate(
            ConnectAccountCreatePassFragment::class.java,
            ConnectAccountCreatePassFragment.bundleOf(phoneNumber)
        )
    }

    private fun openTermWebView() {
        // Theme colors are read and passed into the terms URL so the page can match the app's
        // theme.
        val bgColor =
            activity.getStringFromAttribute(
                R.attr.fid_background_color,
                true
            )
        val titleColor =
            activity.getStringFromAttribute(
                R.attr.fid_text_primary_color,
                true
            )

        navigate(
            WebViewFragment.newInstance(
                ApiConfig.getTermUrl(
                    bgColor,
                    titleColor
                )
            )
        )
    }

    private fun invalidateActionButton() {
        // The phone number is only validated once the terms are accepted
        btnConnectAccountConfirm.isEnabled = cbConnectAccountTerm.isChecked && piConnectAccountPhone.checkValid()
    }
}
