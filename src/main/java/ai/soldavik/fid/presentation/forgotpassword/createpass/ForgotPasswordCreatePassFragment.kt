/*
 * Screen in a forgot-password flow where the user types a new password for a phone number passed
 * in the fragment arguments. Each edit updates a strength view, and the confirm button is enabled
 * only while PasswordValidate accepts the text. Confirm or keyboard submit checks the password
 * again and opens a captcha dialog. When the captcha succeeds, the view model requests an OTP, and
 * a true result opens the OTP screen with the phone number, the typed password and the
 * forgot-password OTP type.
 */
package ai.soldavik.fid.presentation.forgotpassword.createpass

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
import androidx.core.os.bundleOf
import androidx.fragment.app.viewModels

class ForgotPasswordCreatePassFragment : FidFragment() {
    override val layoutAttrId: Int = R.attr.fid_layout_forgot_pass_create_pass
    override val titleId: Int = R.string.fid_forgot_password

    private val viewModel: ForgotPasswordCreatePassViewModel by viewModels()

    private lateinit var tvForgotPasswordCreatePassLabel: AppCompatTextView
    private lateinit var etvForgotPasswordCreatePass: EditTextView
    private lateinit var vpvForgotPasswordCreatePass: ValidatePasswordView
    private lateinit var btnForgotPasswordCreatePassConfirm: AppCompatButton
    private lateinit var btnForgotPasswordCreatePassBack: AppCompatButton

    /**
     * Stays empty if the argument is missing or null. The label then ends with a bare space, and
     * the OTP request is sent with an empty number.
     */
    private var phoneNumber: String = ""

    companion object {
        private const val PHONE_NUMBER_KEY = "PHONE_NUMBER_KEY"
        /**
         * Builds the arguments that onCreate reads back under the same key.
         */
        fun bundleOf(phoneNumber: String): Bundle {
            return bundleOf(Pair(PHONE_NUMBER_KEY, phoneNumber))
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            it.getString(PHONE_NUMBER_KEY)?.let { number ->
                phoneNumber = number
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Views are bound here before initView runs, because initView touches every lateinit
        // field.
        tvForgotPasswordCreatePassLabel = view.findViewById(R.id.tvForgotPasswordCreatePassLabel)
        etvForgotPasswordCreatePass = view.findViewById(R.id.etvForgotPasswordCreatePass)
        vpvForgotPasswordCreatePass = view.findViewById(R.id.vpvForgotPasswordCreatePass)
        btnForgotPasswordCreatePassConfirm = view.findViewById(R.id.btnForgotPasswordCreatePassConfirm)
        btnForgotPasswordCreatePassBack = view.findViewById(R.id.btnForgotPasswordCreatePassBack)
        initView()
    }

    private fun initView() {
        tvForgotPasswordCreatePassLabel.text = SpannableBuilder(
            getAppString(R.string.fid_forgot_password_create_new_pass, activity)
        )
            .appendText(" $phoneNumber")
            .withSpan(ForegroundColorSpan(getColorFromAttr(R.attr.fid_main_color, activity)))
            .spannedText
        // Each edit redraws the strength view and recomputes the button state. Keyboard submit
        // takes the same captcha path as the confirm button.
        etvForgotPasswordCreatePass.setOnTextChangeConsumer { text ->
            vpvForgotPasswordCreatePass.renderUI(text)
            isValidButton()
        }.setSubmitConsumer {
            showCaptcha()
        }.addFilter(getFilterBlockSpace())
        btnForgotPasswordCreatePassBack.onSafeClick {
            getContextInFragment { activity -> activity.onBackPressed() }
        }
        btnForgotPasswordCreatePassConfirm.onSafeClick {
            showCaptcha()
        }
        // Sets the starting button state, since the change consumer fires only after the text
        // changes.
        isValidButton()
    }

    private fun checkPasswordAndSendOtp() {
        showLoading()
        // Observing with viewLifecycleOwner ties the observer to the view's lifetime. A false data
        // value hides the loader without navigating.
        viewModel.requestForgotPasswordOtp(phoneNumber).observe(viewLifecycleOwner) { result ->
            when {
                result?.exception != null -> {
                    hideLoading()
                    showAlertError(result.exception?.message)
                }
                result?.data != null -> {
                    hideLoading()
                    if (result.data == true) {
                        navigatePasswordOtp()
                    }
                }
            }
        }
    }

    private fun navigatePasswordOtp() {
        // Reads the field content at navigation time, so the OTP screen gets the password as it is
        // right then.
        navigate(OtpFragment.newInstance(phoneNumber, etvForgotPasswordCreatePass.content, OTP_TYPE.OTP_FORGOT_PASSWORD))
    }

    private fun showCaptcha() {
        // Needed because the submit consumer fires even while the confirm button is disabled.
        if (!isPasswordValidate()) {
            return
        }
        CaptchaDialog.newInstance(object : CaptchaDialog.ICaptchaListener {
            override fun onDone() {
                checkPasswordAndSendOtp()
            }

            // No loader is showing at this point, because showLoading runs only after onDone.
            override fun onError(e: APIException) {
                showAlertError(e.message)
            }
        }).show(this)
    }

    private fun isPasswordValidate(): Boolean {
        return PasswordValidate().validate(etvForgotPasswordCreatePass.content)
    }

    private fun isValidButton() {
        btnForgotPasswordCreatePassConfirm.isEnabled = isPasswordValidate()
    }

    // Drops any whitespace from the entered text
    private fun getFilterBlockSpace(): InputFilter {
        // Only the inserted range is filtered, and the destination arguments are ignored. For
        // example, pasting "ab c" inserts "abc".
        return InputFilter { source, start, end, _, _, _ ->
            return@InputFilter source.subSequence(start, end).toString().filterNot { it.isWhitespace() }
        }
    }
}
