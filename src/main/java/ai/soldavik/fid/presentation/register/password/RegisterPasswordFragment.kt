/*
 * Collects a password for the phone number passed in the arguments and keeps the confirm button
 * enabled only while the text passes PasswordValidate. On confirm, a captcha dialog runs first;
 * only when it reports done does the fragment request a registration OTP through the view model.
 * On success it opens the OTP screen with the phone number and the typed password. The phone
 * number is read in onCreate, so it is set before onViewCreated builds the info text from it.
 */
package ai.soldavik.fid.presentation.register.password

import ai.soldavik.fid.R
import ai.soldavik.fid.common.getAppString
import ai.soldavik.fid.common.getColorFromAttr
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
import android.text.Editable
import android.text.InputFilter
import android.text.Spannable
import android.text.TextWatcher
import android.text.style.ForegroundColorSpan
import android.view.View
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatTextView
import androidx.fragment.app.viewModels

class RegisterPasswordFragment : FidFragment() {

    private lateinit var tvRegisterPasswordInfo: AppCompatTextView
    private lateinit var etvRegisterPasswordCreatePass: EditTextView
    private lateinit var vlpvRegisterPassword: ValidatePasswordView
    private lateinit var btnRegisterPasswordConfirm: AppCompatButton
    private lateinit var btnRegisterPasswordBack: AppCompatButton

    /**
     * Stays empty when the argument is missing, so the info text then ends with a bare space and
     * the OTP request is sent for an empty number.
     */
    private var mobilePhone = ""

    private val viewModel: RegisterPasswordViewModel by viewModels()
    override val titleId: Int = R.string.fid_register_password_title

    override val layoutAttrId: Int = R.attr.fid_layout_register_password

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.getString(PHONE_NUMBER_KEY)?.let {
            mobilePhone = it
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        tvRegisterPasswordInfo = view.findViewById(R.id.tvRegisterPasswordInfo)
        etvRegisterPasswordCreatePass = view.findViewById(R.id.etvRegisterPasswordCreatePass)
        vlpvRegisterPassword = view.findViewById(R.id.vlpvRegisterPassword)
        btnRegisterPasswordConfirm = view.findViewById(R.id.btnRegisterPasswordConfirm)
        btnRegisterPasswordBack = view.findViewById(R.id.btnRegisterPasswordBack)

        // Input filters run before text is committed, so the watcher and validation below only
        // ever see text with whitespace already removed.
        etvRegisterPasswordCreatePass.addFilter(restrictWhiteSpaceFilter())
            .editText.addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(
                    s: CharSequence?,
                    start: Int,
                    count: Int,
                    after: Int
                ) {
                }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

                // Each edit both re-checks the confirm button and redraws the rule indicator from
                // the same text, with a null Editable treated as empty.
                override fun afterTextChanged(s: Editable?) {
                    invalidateActionButton()
                    vlpvRegisterPassword.renderUI(s?.toString().orEmpty())
                }
            })

        // The OTP request is not made here; it starts from the captcha listener's onDone, and a
        // captcha error only shows an alert.
        btnRegisterPasswordConfirm.onSafeClick {
            showCaptcha()
        }

        tvRegisterPasswordInfo.text = formatPhoneNumber()

        btnRegisterPasswordBack.onSafeClick {
            onBackPress()
        }

        // Sets the initial button state from the field's current content before any edit arrives.
        invalidateActionButton()
    }

    /**
     * Builds the resource text followed by a space and the phone number, with a foreground span
     * coloured from the fid_main_color theme attribute.
     */
    private fun formatPhoneNumber(): Spannable {
        return SpannableBuilder(getAppString(R.string.fid_register_password_info, activity))
            .appendText(" $mobilePhone")
            .withSpan(ForegroundColorSpan(getColorFromAttr(R.attr.fid_main_color, activity)))
            .spannedText
    }

    private fun showCaptcha() {
        CaptchaDialog.newInstance(object : CaptchaDialog.ICaptchaListener {
            override fun onDone() {
                requestRegisterOtp()
            }

            override fun onError(e: APIException) {
                showAlertError(e.message)
            }
        }).show(this)
    }

    /**
     * Loading is shown before the request and hidden only in a branch below, so a result with
     * neither exception nor data leaves it showing; each call observes a fresh LiveData.
     */
    private fun requestRegisterOtp() {
        showLoading()
        viewModel.requestRegisterOtp(mobilePhone)
            .observe(viewLifecycleOwner) { result ->
                when {
                    // The exception is checked first, so a result carrying both an exception and
                    // data shows the error and does not navigate.
                    result.exception != null -> {
                        hideLoading()
                        showAlertError(result.exception?.message)
                    }
                    result.data != null -> {
                        hideLoading()
                        navigateOtp()
                    }
                }
            }
    }

    /**
     * Passes the field's content at the moment of success, not at the moment confirm was tapped.
     */
    private fun navigateOtp() {
        navigate(
            OtpFragment.newInstance(
                mobilePhone,
                etvRegisterPasswordCreatePass.content,
                OTP_TYPE.OTP_REGISTER
            )
        )
    }

    private fun validatePassword(password: String): Boolean {
        return PasswordValidate().validate(password)
    }

    /**
     * Creates a new PasswordValidate on each call.
     */
    private fun invalidateActionButton() {
        btnRegisterPasswordConfirm.isEnabled = validatePassword(etvRegisterPasswordCreatePass.content)
    }

    // Drops every whitespace character from the typed input
    private fun restrictWhiteSpaceFilter(): InputFilter {
        // The returned string replaces the inserted range, and dest is ignored, so pasting "ab c"
        // inserts "abc".
        return InputFilter { source, start, end, _, _, _ ->
            source.subSequence(start, end).toString().filterNot { it.isWhitespace() }
        }
    }

    companion object {
        /**
         * Callers must store the phone number under this key in the arguments bundle.
         */
        const val PHONE_NUMBER_KEY = "PHONE_NUMBER_KEY"
    }
}
