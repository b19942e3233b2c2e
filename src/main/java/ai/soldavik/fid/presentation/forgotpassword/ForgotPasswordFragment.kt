/*
 * Shows the password-recovery screen, where the user picks a country code, enters a phone number
 * and confirms it. onViewCreated binds the lateinit views first, then initView wires the listeners
 * and initData loads country codes, so those two calls must follow the bindings. The view model
 * holds the country-code list and the current selection, which this fragment reads and updates.
 * Confirming sends the number to the view model's check; a true result opens the create-password
 * screen with the number, while false or an exception shows an error.
 */
package ai.soldavik.fid.presentation.forgotpassword

import ai.soldavik.fid.R
import ai.soldavik.fid.common.getContextInFragment
import ai.soldavik.fid.common.onSafeClick
import ai.soldavik.fid.common.widget.PhoneInput
import ai.soldavik.fid.domain.APIException
import ai.soldavik.fid.domain.model.CountryCode
import ai.soldavik.fid.presentation.FidFragment
import ai.soldavik.fid.presentation.common.CountryCodeDialog
import ai.soldavik.fid.presentation.forgotpassword.createpass.ForgotPasswordCreatePassFragment
import android.os.Bundle
import android.view.View
import androidx.appcompat.widget.AppCompatButton
import androidx.fragment.app.viewModels

internal class ForgotPasswordFragment() : FidFragment() {

    /**
     * Scoped to this fragment, so the cached country codes survive configuration changes but not
     * leaving the screen.
     */
    private val viewModel by viewModels<ForgotPasswordViewModel>()

    private lateinit var piForgotPasswordPhone: PhoneInput
    private lateinit var btnForgotPasswordConfirm: AppCompatButton
    private lateinit var btnForgotPasswordBack: AppCompatButton

    override val titleId: Int = R.string.fid_forgot_password

    override val layoutAttrId: Int = R.attr.fid_layout_forgot_pass

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        piForgotPasswordPhone = view.findViewById(R.id.piForgotPasswordPhone)
        btnForgotPasswordConfirm = view.findViewById(R.id.btnForgotPasswordConfirm)
        btnForgotPasswordBack = view.findViewById(R.id.btnForgotPasswordBack)
        initView()
        initData()
    }

    private fun initView() {
        // button
        btnForgotPasswordBack.onSafeClick {
            getContextInFragment { it.onBackPressed() }
        }

        btnForgotPasswordConfirm.onSafeClick {
            checkAllow()
        }

        piForgotPasswordPhone.setPhoneInputListener(object : PhoneInput.IPhoneInputListener {
            override fun onSubmit() {
                checkAllow()
            }

            override fun onClickFlagView() {
                showCountryCodePopup()
            }

            override fun onTextChange(text: String, isValid: Boolean) {
                // Re-evaluates the confirm button on every keystroke; the reported validity is
                // ignored in favour of asking the input directly.
                isValidButton()
            }
        })

        // Sets the initial enabled state before any text has been typed.
        isValidButton()
    }

    private fun initData() {
        getCountryCodeList()
    }

    private fun showCountryCodePopup() {
        val dialog = CountryCodeDialog.newInstance(viewModel.getCountryCodeList())
        dialog.setListener(object : CountryCodeDialog.ICountryCodePopupListener {
            override fun onClickCountryCode(countryCode: CountryCode) {
                // Updates both the view model and the input so that the stored selection and the
                // shown flag stay in step.
                viewModel.setCurrentCountryCode(countryCode)
                piForgotPasswordPhone.setCountryCode(countryCode)
                dialog.dismiss()
            }
        })
        dialog.show(childFragmentManager, CountryCodeDialog::class.java.simpleName)
    }

    /**
     * CHECK ALLOW
     */
    private fun checkAllow() {
        // Invalid input stops here, before the loading indicator appears or any request is made.
        if (!piForgotPasswordPhone.checkValid()) {
            return
        }
        showLoading()
        // Each confirm creates and observes a new LiveData tied to the view lifecycle, so repeated
        // taps add separate observers.
        viewModel
            .checkAllow(
                piForgotPasswordPhone.getContent()
            )
            .observe(
                viewLifecycleOwner
            ) {
                // Every branch hides loading, but a result with neither an exception nor a
                // boolean, such as the initial empty value, leaves the indicator showing.
                if (it?.exception != null) {
                    hideLoading()
                    handlePhoneException(it.exception)
                } else if (it.data == true) {
                    hideLoading()
                    navigateCreatePassword()
                } else if (it.data == false) {
                    hideLoading()
                    showCommonError()
                }
            }
    }

    /**
     * COUNTRY CODE
     */
    private fun getCountryCodeList() {
        // Fetches only when nothing is cached; otherwise the stored current code is applied
        // straight away.
        if (viewModel.getCountryCodeList().isNullOrEmpty()) {
            showLoading()

            this.viewModel.getCountryCode().observe(
                viewLifecycleOwner
            ) {
                when {
                    it.exception != null -> {
                        hideLoading()
                        showCommonError()
                    }
                    it?.data != null -> {
                        hideLoading()
                        // Once the list has loaded, the input shows whichever code the view model
                        // treats as current.
                        piForgotPasswordPhone.setCountryCode(viewModel.getCurrentCountryCode())
                    }
                }
            }
        } else {
            piForgotPasswordPhone.setCountryCode(viewModel.getCurrentCountryCode())
        }
    }

    /**
     * NAVIGATE
     */
    private fun navigateCreatePassword() {
        navigate(
            ForgotPasswordCreatePassFragment::class.java,
            ForgotPasswordCreatePassFragment.bundleOf(piForgotPasswordPhone.getContent()),
        )
    }

    /**
     * SHOW ERROR
     */
    private fun handlePhoneException(exception: Throwable?) {
        // API errors show their own message only if it is non-empty; other errors show any
        // non-null message, and otherwise the common error appears.
        if (exception is APIException) {
            when {
                exception.message.isNullOrEmpty() -> {
                    showCommonError()
                }
                else -> {
                    showAlertError(exception.message)
                }
            }
        } else {
            when {
                exception?.message != null -> {
                    showAlertError(exception.message ?: "")
                }
                else -> {
                    showCommonError()
                }
            }
        }
    }

    private fun isValidButton() {
        // Mirrors the same validity check that checkAllow applies before it sends anything.
        this.btnForgotPasswordConfirm.isEnabled = piForgotPasswordPhone.checkValid()
    }
}
