/*
 * Screen where the user sets a new password to connect an account to a phone number, checks it
 * while typing, and on confirm passes a captcha before requesting an update-phone OTP. onCreate
 * reads the phone number from the arguments; it is then shown in the label and sent with the OTP
 * request. Each edit re-renders the password checklist and enables or disables the confirm button.
 * Both the keyboard submit action and the confirm button go through showCaptcha, then
 * checkPasswordAndSendOtp, which opens OtpFragment with the number and typed password.
 */
package ai.soldavik.fid.presentation.connectaccount.createpass

import ai.soldavik.fid.R
import ai.soldavik.fid.common.getAppString
import ai.soldavik.fid.common.getColorFromAttr
import ai.soldavik.fid.common.getContextInFragment
import ai.soldavik.fid.common.onSafeClick
import ai.soldavik.fid.common.validate.PasswordValidate
import ai.soldavik.fid.common.widget.EditTextView
import ai.soldavik.fid.common.widget.SpannableBuilder
import ai.soldavik.fid.common.widget.ValidatePasswordView
import ai.soldavik.fid.domain.APIException
import ai.soldavik.fid.domain.model.OTP_TYPE
import ai.soldavik.fid.presentation.FidFragment
import ai.soldavik.fid.presentation.common.CaptchaDialog
import ai.soldavik.fid.presentation.otp.OtpFragment

import android.os.Bundle
import android.text.InputFilter
import android.text.style.ForegroundColorSpan
import android.view.View

import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatTextView
import androidx.fragment.app.viewModels

class ConnectAccountCreatePassFragment : FidFragment() {
    override val layoutAttrId: Int = R.attr.fid_layout_connect_account_create_pass

    override val titleId: Int = R.string.fid_input_pass

    private val viewModel: ConnectAccountCreatePassViewModel by viewModels()

    /**
     * Stays empty when the arguments lack PHONE_NUMBER_KEY; the label then ends with a bare space
     * and the OTP request gets an empty number.
     */
    private var phoneNumber: String = ""

    companion object {
        const val PHONE_NUMBER_KEY = "PHONE_NUMBER_KEY"

        /**
         * Builds the arguments that onCreate reads back under PHONE_NUMBER_KEY.
         */
        fun bundleOf(phoneNumber: String) = androidx.core.os.bundleOf(PHONE_NUMBER_KEY to phoneNumber)
    }

    private lateinit var tvConnectAccountCreatePassLabel: AppCompatTextView
    private lateinit var etvConnectAccountCreatePass: EditTextView
    private lateinit var vpvConnectAccountCreatePass: ValidatePasswordView
    private lateinit var btnConnectAccountCreatePassConfirm: AppCompatButton
    private lateinit var btnConnectAccountCreatePassBack: AppCompatButton

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.getString(PHONE_NUMBER_KEY)?.let {
            phoneNumber = it
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        tvConnectAccountCreatePassLabel = view.findViewById(R.id.tvConnectAccountCreatePassLabel)
        etvConnectAccountCreatePass = view.findViewById(R.id.etvConnectAccountCreatePass)
        vpvConnectAccountCreatePass = view.findViewById(R.id.vpvConnectAccountCreatePass)
        btnConnectAccountCreatePassConfirm = view.findViewById(R.id.btnConnectAccountCreatePassConfirm)
        btnConnectAccountCreatePassBack = view.findViewById(R.id.btnConnectAccountCreatePassBack)
        // Must come after the findViewById assignments, because initView uses the lateinit views
        // and would throw if they were still unset.
        initView()
    }

    private fun initView() {
        // The label text is followed by a space and the phone number, with a ForegroundColorSpan
        // in the theme's fid_main_color.
        tvConnectAccountCreatePassLabel.text =
            SpannableBuilder(getAppString(R.string.fid_forgot_password_create_new_pass, activity))
                .appendText(" $phoneNumber")
                .withSpan(ForegroundColorSpan(getColorFromAttr(R.attr.fid_main_color, activity)))
                .spannedText
        // Every edit refreshes the checklist against the new text and re-evaluates the confirm
        // button.
        etvConnectAccountCreatePass.setOnTextChangeConsumer {
            vpvConnectAccountCreatePass.renderUI(it)
            isValidButton()
        }.setSubmitConsumer { showCaptcha() }
            .addFilter(getFilterBlockSpace())
        btnConnectAccountCreatePassBack.onSafeClick {
            onBackPress()
        }
        btnConnectAccountCreatePassConfirm.onSafeClick {
            showCaptcha()
        }
        // Sets the button state before any typing, so it matches what PasswordValidate says about
        // the initial content.
        isValidButton()
    }

    private fun checkPasswordAndSendOtp() {
        showLoading()
        // A new observer is added per call. An exception hides loading and shows an alert.
        // Non-null data hides loading but navigates only when true. A null result, or one with
        // neither field set, leaves loading showing.
        viewModel.requestUpdatePhoneOtp(phoneNumber).observe(viewLifecycleOwner) {
            if (it?.exception != null) {
                hideLoading()
                showAlertError(it.exception?.message)
            } else if (it?.data != null) {
                hideLoading()
                if (it.data == true) {
                    navigatePasswordOtp()
                }
            }
        }
    }

    private fun navigatePasswordOtp() {
        // The password is read from the field now, after the captcha and request finish, not when
        // confirm was pressed.
        navigate(
            OtpFragment.newInstance(
                phoneNumber,
                etvConnectAccountCreatePass.content,
                OTP_TYPE.OTP_UPDATE_PHONE
            )
        )
    }

    private fun showCaptcha() {
        // Checked again here because the keyboard submit action reaches this method even while the
        // button is disabled.
        if (!isPasswordValidate()) return
        CaptchaDialog.newInstance(object : CaptchaDialog.ICaptchaListener {
            override fun onDone() {
                checkPasswordAndSendOtp()
            }
            override fun onError(e: APIException) {
                // No loading was shown before the captcha, so an error only needs the alert.
                showAlertError(e.message)
            }
        }).show(this)
    }

    private fun isPasswordValidate(): Boolean {
        return PasswordValidate().validate(etvConnectAccountCreatePass.content)
    }

    private fun isValidButton() {
        btnConnectAccountCreatePassConfirm.isEnabled = isPasswordValidate()
    }

    /**
     * Strips every whitespace character from inserted text, so pasting "ab c" enters "abc";
     * returning the filtered string replaces the inserted start..end part of the source.
     */
    private fun getFilterBlockSpace() = InputFilter { source, start, end, _, _, _ ->
        source.subSequence(start, end).toString().filterNot { it.isWhitespace() }
    }
}
