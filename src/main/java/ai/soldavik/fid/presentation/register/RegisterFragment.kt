/*
 * Runs the phone-number registration screen and an alternative third-party sign-in. onViewCreated
 * binds the views and wires their listeners. It then loads the country codes, which the view model
 * caches, before giving the phone input its country. The confirm button is enabled only while the
 * terms box is checked and the phone input is valid, and this is recomputed on every text change
 * and checkbox toggle. Confirming asks the view model whether the number may register and moves to
 * the password screen. A successful third-party login instead ends the host activity with the
 * account as its result.
 */
package ai.soldavik.fid.presentation.register

import ai.soldavik.fid.R
import ai.soldavik.fid.common.getAppColor
import ai.soldavik.fid.common.getAppString
import ai.soldavik.fid.common.getColorFromAttr
import ai.soldavik.fid.common.getContextInFragment
import ai.soldavik.fid.common.getStringFromAttribute
import ai.soldavik.fid.common.onSafeClick
import ai.soldavik.fid.common.widget.PhoneInput
import ai.soldavik.fid.common.widget.SpannableBuilder
import ai.soldavik.fid.data.source.ApiConfig
import ai.soldavik.fid.domain.APIException
import ai.soldavik.fid.domain.model.CountryCode
import ai.soldavik.fid.domain.model.userinfo.FIDUser
import ai.soldavik.fid.presentation.FidActivity
import ai.soldavik.fid.presentation.FidFragment
import ai.soldavik.fid.presentation.auth3rdparty.FID3rdPartyAuthLauncher
import ai.soldavik.fid.presentation.common.CountryCodeDialog
import ai.soldavik.fid.presentation.common.WebViewFragment
import ai.soldavik.fid.presentation.login.LoginFragment
import ai.soldavik.fid.presentation.register.password.RegisterPasswordFragment

import android.app.Activity
import android.content.Intent
import android.content.res.ColorStateList
import android.os.Bundle
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.View

import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatCheckBox
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.os.bundleOf
import androidx.core.widget.CompoundButtonCompat
import androidx.fragment.app.viewModels

/**
 * The screen title and layout come from the two overridden ids below. All view fields are bound in
 * onViewCreated, so the lateinit ones must not be touched before then.
 */
class RegisterFragment : FidFragment() {

    /**
     * Holds countryCodeList and currentCountryCode. Because these live in the view model, they
     * survive view recreation and the country list is not fetched again.
     */
    private val viewModel: RegisterViewModel by viewModels()

    private lateinit var piRegister: PhoneInput
    private lateinit var cbRegisterTerm: AppCompatCheckBox
    private lateinit var tvRegisterTerm: AppCompatTextView
    private lateinit var btnRegisterBack: AppCompatButton
    // Text login
    private var tvRegisterGoLogin: AppCompatTextView? = null
    // Login button
    private var ivLoginFacebook: AppCompatImageView? = null
    private var ivLoginGoogle: AppCompatImageView? = null
    private var ivLoginApple: AppCompatImageView? = null
    private var ivLoginZalo: AppCompatImageView? = null
    private lateinit var btnRegisterConfirm: AppCompatButton

    /**
     * Created with the fragment. register is called in onCreate, before any of the social icon
     * handlers set up in onViewCreated can call launch.
     */
    private val fid3rdPartyAuthLauncher = FID3rdPartyAuthLauncher()

    override val titleId: Int
        get() = R.string.fid_register_title

    override val layoutAttrId: Int
        get() = R.attr.fid_layout_register

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Happens once per fragment instance, not once per view, so a recreated view reuses the
        // same registration.
        fid3rdPartyAuthLauncher.register(this)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        piRegister = view.findViewById(R.id.piRegister)
        cbRegisterTerm = view.findViewById(R.id.cbRegisterTerm)
        btnRegisterConfirm = view.findViewById(R.id.btnRegisterConfirm)
        btnRegisterBack = view.findViewById(R.id.btnRegisterBack)
        tvRegisterTerm = view.findViewById(R.id.tvRegisterTerm)
        tvRegisterGoLogin = view.findViewById(R.id.tvRegisterGoLogin)
        ivLoginFacebook = view.findViewById(R.id.ivLoginFacebook)
        ivLoginGoogle = view.findViewById(R.id.ivLoginGoogle)
        ivLoginApple = view.findViewById(R.id.ivLoginApple)
        ivLoginZalo = view.findViewById(R.id.ivLoginZalo)

        // The ClickableSpan receives taps only because movementMethod is LinkMovementMethod. The
        // transparent highlight removes the tint that would otherwise flash over the tapped text.
        tvRegisterGoLogin?.apply {
            this.movementMethod = LinkMovementMethod.getInstance()
            this.highlightColor = getAppColor(R.color.fid_transparent)
            this.text = SpannableBuilder(getAppString(R.string.fid_have_account, activity))
                .appendText(" ${getAppString(R.string.fid_login_title, activity)}")
                .withSpan(object : ClickableSpan() {
                    override fun onClick(widget: View) = this@RegisterFragment.navigate(LoginFragment())
                    override fun updateDrawState(ds: TextPaint) {
                        super.updateDrawState(ds)
                        ds.color = getColorFromAttr(R.attr.fid_main_color, activity)
                        ds.isUnderlineText = false
                    }
                }).spannedText
        }

        // Text changes re-evaluate the confirm button. onSubmit goes through the same isEnabled
        // gate as the button, so an invalid number or an unchecked terms box cannot be submitted
        // from the keyboard either.
        piRegister.setPhoneInputListener(object : PhoneInput.IPhoneInputListener {
            override fun onTextChange(text: String, isValid: Boolean) {
                invalidateActionButton()
            }

            override fun onClickFlagView() {
                showCountryCodeDialog()
            }

            override fun onSubmit() {
                if (btnRegisterConfirm.isEnabled) {
                    checkAllow()
                }
            }
        })

        btnRegisterBack.onSafeClick {
            popBack()
        }

        btnRegisterConfirm.onSafeClick {
            checkAllow()
        }

        setupTerm()

        // Sets the button's starting state before any input or checkbox event has fired.
        invalidateActionButton()

        // The list handed to the callback is ignored. The input gets viewModel.currentCountryCode,
        // which is applied only after a load succeeds or when a cached list already exists.
        getCountryCodeList {
            piRegister.setCountryCode(viewModel.currentCountryCode)
        }

        ivLoginFacebook?.onSafeClick {
            fid3rdPartyAuthLauncher.launch(FID3rdPartyAuthLauncher.FID3RD_PARTY_AUTH_SERVICE.FACEBOOK) {
                // The result may be null or partial. loginWith3rdParty returns without doing
                // anything unless both code and codeVerifier are non-blank.
                this.loginWith3rdParty(it?.code, it?.codeVerifier)
            }
        }
        ivLoginGoogle?.onSafeClick {
            fid3rdPartyAuthLauncher.launch(FID3rdPartyAuthLauncher.FID3RD_PARTY_AUTH_SERVICE.GOOGLE) {
                this.loginWith3rdParty(it?.code, it?.codeVerifier)
            }
        }
        ivLoginZalo?.onSafeClick {
            fid3rdPartyAuthLauncher.launch(FID3rdPartyAuthLauncher.FID3RD_PARTY_AUTH_SERVICE.ZALO) {
                this.loginWith3rdParty(it?.code, it?.codeVerifier)
            }
        }
        ivLoginApple?.onSafeClick {
            fid3rdPartyAuthLauncher.launch(FID3rdPartyAuthLauncher.FID3RD_PARTY_AUTH_SERVICE.APPLE) {
                this.loginWith3rdParty(it?.code, it?.codeVerifier)
            }
        }
    }

    /**
     * When a cached list exists, onDone runs at once. Otherwise a loader is shown and the LiveData
     * is observed against the view lifecycle. An exception shows the common error and onDone is
     * never called. A non-null data value hides the loader and calls onDone.
     */
    private fun getCountryCodeList(onDone: (countryCodeList: List<CountryCode>) -> Unit) {
        if (viewModel.countryCodeList.isNullOrEmpty()) {
            showLoading()
            viewModel.getCountryCode().observe(viewLifecycleOwner) {
                when {
                    it?.exception != null -> {
                        hideLoading()
                        showCommonError()
                    }

                    it?.data != null -> {
                        hideLoading()
                        onDone(it.data ?: emptyList())
                    }
                }
            }
        } else {
            onDone(viewModel.countryCodeList)
        }
    }

    private fun setupTerm() {
        // ColorStateList uses the first state set that matches. A checked box gets the checkbox
        // color, and the empty set matches every other state, so an unchecked box is grey.
        val states = arrayOf(
            intArrayOf(android.R.attr.state_checked),
            intArrayOf()
        )
        val colors = intArrayOf(
            getColorFromAttr(R.attr.fid_checkbox_color, activity),
            getAppColor(R.color.fid_grey_40)
        )
        CompoundButtonCompat.setButtonTintList(cbRegisterTerm, ColorStateList(states, colors))
        // Every toggle, whether from the box or from the term text span, re-evaluates the confirm
        // button.
        cbRegisterTerm.setOnCheckedChangeListener { _, _ ->
            invalidateActionButton()
        }
        tvRegisterTerm.movementMethod = LinkMovementMethod.getInstance()
        tvRegisterTerm.highlightColor = getAppColor(R.color.fid_transparent)
        // The first span toggles the checkbox, so tapping the leading sentence acts like tapping
        // the box. The second span, on the appended text, opens the terms page.
        tvRegisterTerm.text =
            SpannableBuilder(getAppString(R.string.fid_register_term_p1, activity))
                .withSpan(object : ClickableSpan() {
                    override fun onClick(widget: View) =
                        cbRegisterTerm.setChecked(!cbRegisterTerm.isChecked)

                    override fun updateDrawState(ds: TextPaint) {
                        ds.color = getColorFromAttr(
                            R.attr.fid_text_primary_color,
                            activity
                        )
                        ds.isUnderlineText = false
                    }
                })
                .appendText(" ${getAppString(R.string.fid_register_term_p2, activity)}")
                .withSpan(object : ClickableSpan() {
                    override fun onClick(widget: View) = openTermWebView()

                    override fun updateDrawState(ds: TextPaint) {
                        super.updateDrawState(ds)
                        ds.color = getColorFromAttr(
                            R.attr.fid_text_link_color,
                            activity
                        )
                        ds.isUnderlineText = false
                    }
                }).spannedText
    }

    private fun showCountryCodeDialog() {
        // The dialog lists the cached countries. The choice is stored in the view model before it
        // is shown in the input, so it outlives view recreation. The dialog then dismisses itself.
        val dialog = CountryCodeDialog.newInstance(viewModel.countryCodeList)
        dialog.setListener(object : CountryCodeDialog.ICountryCodePopupListener {
            override fun onClickCountryCode(countryCode: CountryCode) {
                viewModel.currentCountryCode = countryCode
                piRegister.setCountryCode(countryCode)
                dialog.dismiss()
            }
        })
        dialog.show(childFragmentManager, CountryCodeDialog::class.java.simpleName)
    }

    /**
     * The number is read once and captured, so the async handlers use exactly what was submitted
     * even if the field changes later.
     */
    private fun checkAllow() {
        showLoading()
        val phoneNumber = piRegister.getContent()
        viewModel.checkAllow(phoneNumber).observe(viewLifecycleOwner) {
            when {
                it?.exception != null -> {
                    this.hideLoading()
                    handlePhoneException(it.exception, phoneNumber)
                }

                it?.data != null -> {
                    this.hideLoading()
                    // data is a nullable Boolean. false means the number is already registered.
                    // Any other non-null value, that is true, lets registration continue.
                    if (it.data == false) {
                        showAlertError(getAppString(R.string.fid_register_phone_exist, activity))
                    } else {
                        navigateToInputPasswordScreen(phoneNumber)
                    }
                }
            }
        }
    }

    /**
     * The password screen receives the number under RegisterPasswordFragment.PHONE_NUMBER_KEY.
     */
    private fun navigateToInputPasswordScreen(phoneNumber: String) {
        navigate(
            RegisterPasswordFragment::class.java,
            bundleOf(RegisterPasswordFragment.PHONE_NUMBER_KEY to phoneNumber)
        )
    }

    /**
     * The terms URL is built from the theme's background and primary text color attributes, each
     * read as a string.
     */
    private fun openTermWebView() {
        navigate(
            WebViewFragment.newInstance(
                ApiConfig.getTermUrl(
                    activity.getStringFromAttribute(R.attr.fid_background_color, true),
                    activity.getStringFromAttribute(R.attr.fid_text_primary_color, true)
                )
            )
        )
    }

    /**
     * PHONE_NUMBER_NOT_REGISTER is treated as a success: the number is free, so the flow continues
     * to the password screen just like a true result from checkAllow. For any other exception, its
     * message is shown, or the common error when there is no message, including when the exception
     * itself is null.
     */
    private fun handlePhoneException(exception: Throwable?, phoneNumber: String) {
        when (exception) {
            is APIException -> {
                when (exception.code) {
                    // Phone number is not registered yet
                    APIException.PHONE_NUMBER_NOT_REGISTER -> {
                        navigateToInputPasswordScreen(phoneNumber)
                    }

                    else -> {
                        if (exception.message.isNullOrEmpty()) {
                            showCommonError()
                        } else {
                            showAlertError(exception.message)
                        }
                    }
                }
            }

            else -> {
                exception?.message?.let {
                    showAlertError(it)
                } ?: kotlin.run {
                    showCommonError()
                }
            }
        }
    }

    private fun invalidateActionButton() {
        // Both conditions are required. For example, a valid number with the terms box unchecked
        // keeps the button disabled.
        btnRegisterConfirm.isEnabled = cbRegisterTerm.isChecked && piRegister.checkValid()
    }

    private fun loginWith3rdParty(code: String?, codeVerifier: String?) {
        // Nothing is shown and no request is made when either value is missing or blank.
        if (code.isNullOrBlank() || codeVerifier.isNullOrBlank()) {
            return
        }

        showLoading()
        // hideLoading runs first on every emission, so the loader clears even if an emission
        // carries neither data nor an exception.
        viewModel.login3rdParty(code, codeVerifier).observe(viewLifecycleOwner) {
            hideLoading()
            when {
                it.exception != null -> {
                    hideLoading()
                    showAlertError(it.exception?.message)
                }

                it.data != null -> {
                    hideLoading()
                    // Finishing is deferred until the success alert's callback runs, so the user
                    // sees the message before the activity closes.
                    showAlertSuccess(getString(R.string.fid_login_success)) {
                        doLoginSuccess(it.data!!)
                    }
                }
            }
        }
    }

    /**
     * Puts the account in an Intent under FidActivity.EXTRA_ACCOUNT_INFO_KEY. The activity passed
     * to the callback then sets RESULT_OK with that intent and finishes.
     */
    private fun doLoginSuccess(accountInfo: FIDUser) {
        val intent = Intent()
        intent.putExtra(FidActivity.EXTRA_ACCOUNT_INFO_KEY, accountInfo)
        getContextInFragment {
            it.setResult(Activity.RESULT_OK, intent)
            it.finish()
        }
    }
}
