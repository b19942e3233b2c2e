/*
 * Runs the one-time-code step for registration, password reset and phone linking, with the phone
 * number, password and flow type taken from the fragment arguments and stored on the view model in
 * onCreate. When the pin view is full, the code is sent to the view-model call for the current
 * flow, and the result is observed on the view lifecycle. Success shows an alert whose callback
 * either returns the user to the hosting activity or pops back to the login screen. A countdown
 * keeps resending blocked until it ends, and certain API errors set isDisableAction, which locks
 * input and resending and changes where back navigation goes.
 */
package ai.soldavik.fid.presentation.otp

import ai.soldavik.fid.FID
import ai.soldavik.fid.FIDPreferences
import ai.soldavik.fid.FidConfig
import ai.soldavik.fid.R
import ai.soldavik.fid.common.getAppString
import ai.soldavik.fid.common.getColorFromAttr
import ai.soldavik.fid.common.getContextInFragment
import ai.soldavik.fid.common.hide
import ai.soldavik.fid.common.onSafeClick
import ai.soldavik.fid.common.show
import ai.soldavik.fid.common.widget.SpannableBuilder
import ai.soldavik.fid.common.widget.pinview.PinView
import ai.soldavik.fid.domain.APIException
import ai.soldavik.fid.domain.model.LOGIN_METHOD
import ai.soldavik.fid.domain.model.OTP_TYPE
import ai.soldavik.fid.domain.model.userinfo.FIDUser
import ai.soldavik.fid.presentation.FidActivity
import ai.soldavik.fid.presentation.FidFragment
import ai.soldavik.fid.presentation.connectaccount.ConnectAccountFragment
import ai.soldavik.fid.presentation.forgotpassword.ForgotPasswordFragment
import ai.soldavik.fid.presentation.login.LoginFragment
import ai.soldavik.fid.presentation.register.RegisterFragment
import ai.soldavik.fid.tracking.SoldaVikTracking

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.CountDownTimer
import android.text.Editable
import android.text.Spannable
import android.text.TextWatcher
import android.text.style.ForegroundColorSpan
import android.view.View

import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.os.bundleOf
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope

import java.util.HashMap

import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class OtpFragment : FidFragment() {

    override val titleId: Int = R.string.fid_otp_title
    override val layoutAttrId: Int = R.attr.fid_layout_otp

    private val viewModel: OtpViewModel by viewModels()

    lateinit var pvOtp: PinView
    private lateinit var tvOtpInfo: AppCompatTextView
    private lateinit var tvOtpCountdown: AppCompatTextView
    private lateinit var tvOtpResend: AppCompatTextView
    private lateinit var btnOtpBack: AppCompatButton
    /**
     * Assigned again on each startTimer call; cancelled only in onDestroyView.
     */
    private var otpTimer: CountDownTimer? = null
    /**
     * Seconds left on the countdown: reset to MAX_OTP_TIMER, reduced by one per tick, and set to 0
     * on finish, which is the only state in which resend can be enabled.
     */
    private var currentOtpTime = MAX_OTP_TIMER

    /**
     * Set to true only by handleException and never cleared here, so a lock lasts as long as this
     * fragment instance.
     */
    private var isDisableAction = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        viewModel.phoneNumber = arguments?.getString(PHONE_NUMBER_KEY)
        viewModel.password = arguments?.getString(PASSWORD_KEY)
        // A non-null cast, so the arguments must contain an OTP_TYPE under OTP_TYPE_KEY, as
        // newInstance always supplies; a missing value throws here.
        viewModel.otpType = arguments?.getSerializable(OTP_TYPE_KEY) as OTP_TYPE
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        tvOtpInfo = view.findViewById(R.id.tvOtpInfo)
        pvOtp = view.findViewById(R.id.pvOtp)
        tvOtpCountdown = view.findViewById(R.id.tvOtpCountdown)
        tvOtpResend = view.findViewById(R.id.tvOtpResend)
        btnOtpBack = view.findViewById(R.id.btnOtpBack)


        tvOtpResend.onSafeClick {
            resendOtp()
        }
        pvOtp.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

            override fun afterTextChanged(s: Editable?) {
                s?.let {
                    // Fires only when the input reaches the full pin length; clearing the field
                    // afterwards gives length 0 and does nothing.
                    if (it.length == pvOtp.pinItemCount) {
                        // Disabled at once so a finished pin is not submitted twice while the
                        // request is running.
                        pvOtp.isEnabled = false
                        hideKeyboard()
                        if (!isDisableAction) {
                            confirmOtp(pvOtp.text.toString())
                            // Re-enables the pin view after one second whatever the result, unless
                            // handleException has locked the screen by then.
                            lifecycleScope.launch {
                                delay(1000)
                                pvOtp.isEnabled = !isDisableAction
                            }
                        }
                    }
                }
            }
        })
        btnOtpBack.onSafeClick {
            onBackPress()
        }
        // Called after the views are bound; updateResend runs with currentOtpTime at 60, so resend
        // starts disabled.
        tvOtpInfo.text = getTitleSpannable()
        startTimer()
        updateResend()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Stops the countdown so its callbacks do not update views that belong to a destroyed
        // view.
        otpTimer?.cancel()
    }

    override fun onBackPress() {
        // After a lock, phone-update flows return to account linking and all others return to
        // login; without a lock, each flow returns to the screen that opened it, and any other
        // type does nothing.
        if (isDisableAction) {
            when (viewModel.otpType) {
                OTP_TYPE.OTP_UPDATE_PHONE -> navigateConnectAccount()
                else -> navigateLogin()
            }
        } else {
            when (viewModel.otpType) {
                OTP_TYPE.OTP_REGISTER -> navigateRegister()
                OTP_TYPE.OTP_UPDATE_PHONE -> navigateConnectAccount()
                OTP_TYPE.OTP_FORGOT_PASSWORD -> navigateForgotPass()
                else -> {}

            }
        }
    }

    private fun getTitleSpannable(): Spannable {
        // Appends a space and the phone number to the info text and colours it with the theme's
        // main colour.
        return SpannableBuilder(getAppString(R.string.fid_otp_info, requireActivity())).appendText(
            StringBuilder().append(" ").append(viewModel.phoneNumber).toString()
        ).withSpan(
            ForegroundColorSpan(
                getColorFromAttr(
                    R.attr.fid_main_color,
                    requireActivity()
                )
            )
        ).spannedText
    }


    private fun confirmOtp(otp: String) {
        when (viewModel.otpType) {
            OTP_TYPE.OTP_REGISTER -> {
                register(otp)
            }

            OTP_TYPE.OTP_FORGOT_PASSWORD -> {
                forgotPassword(otp)
            }

            OTP_TYPE.OTP_UPDATE_PHONE -> {
                // A stored third-party login type means an already signed-in account is changing
                // its phone; otherwise the code links an account.
                if (FIDPreferences.typeLogin3rd != null) {
                    updatePhone(otp)
                } else {
                    connectAccount(otp)
                }
            }

            else -> {}
        }
    }

    /**
     * The register, forgotPassword, connectAccount and updatePhone methods share one pattern: show
     * loading, observe a fresh LiveData, and on an exception hide loading, alert, clear the pin
     * and check for a lock; on data, clear the pin, hide loading and show the matching success
     * alert.
     */
    private fun register(otp: String) {
        showLoading()
        viewModel.register(otp).observe(viewLifecycleOwner) {
            it.exception?.let { e ->
                hideLoading()
                showAlertError(e.message)
                pvOtp.text?.clear()
                handleException(e)
                // Logs the failed sign-up with the exception message as its error code.
                SoldaVikTracking.sendLogEvent(
                    "sign_up_fail",
                    "error_code: ${it.exception?.message}"
                )
            } ?: kotlin.run {
                it.data?.let { user ->
                    SoldaVikTracking.sendLogEvent(
                        "sign_up"
                    )
                    // The sign-up is logged as a plain event and again as a custom "registration"
                    // event that records phone as the method.
                    val logEventCustom = HashMap<String, Any>()
                    logEventCustom["af_signup_method"] = LOGIN_METHOD.PHONE.value
                    SoldaVikTracking.sendLogEventCustom(
                        event = "registration",
                        customParam = logEventCustom
                    )
                    pvOtp.text?.clear()
                    hideLoading()
                    showRegisterSuccess(user)
                }
            }
        }
    }

    /**
     * Success here carries no user, so its alert only leads back to login.
     */
    private fun forgotPassword(otp: String) {
        showLoading()
        viewModel.forgotPassword(otp).observe(viewLifecycleOwner) {
            it.exception?.let { e ->
                hideLoading()
                showAlertError(e.message)
                pvOtp.text?.clear()
                handleException(it.exception)
            } ?: kotlin.run {
                it.data?.let {
                    pvOtp.text?.clear()
                    hideLoading()
                    showForgotPassSuccess()
                }
            }
        }
    }

    private fun connectAccount(otp: String) {
        showLoading()
        viewModel.connectAccount(otp).observe(viewLifecycleOwner) {
            it.exception?.let { e ->
                hideLoading()
                showAlertError(e.message)
                pvOtp.text?.clear()
                handleException(it.exception)
            } ?: kotlin.run {
                it.data?.let { user ->
                    pvOtp.text?.clear()
                    hideLoading()
                    showConnectAccountSuccess(user)
                }
            }
        }
    }

    private fun updatePhone(otp: String) {
        showLoading()
        // Any data with no exception is treated as success, and the returned user is passed to the
        // same success alert as account linking.
        viewModel.updatePhone(otp).observe(viewLifecycleOwner) {
            it.exception?.let { e ->
                hideLoading()
                showAlertError(e.message)
                pvOtp.text?.clear()
                handleException(it.exception)
            } ?: kotlin.run {
                it.data?.let { user ->
                    pvOtp.text?.clear()
                    hideLoading()
                    showConnectAccountSuccess(user)
                }
            }
        }
    }

    private fun resendOtp() {
        showLoading()
        // The pin is cleared on every result; a failure with no message falls back to the generic
        // error.
        viewModel.resendOtp().observe(viewLifecycleOwner) {
            pvOtp.text?.clear()
            it.exception?.let { e ->
                pvOtp.text?.clear()
                hideLoading()
                e.message?.let { message ->
                    showAlertError(message)
                } ?: run {
                    showCommonError()
                }
            } ?: kotlin.run {
                it.data?.let {
                    pvOtp.text?.clear()
                    tvOtpCountdown.show()
                    hideLoading()
                    // A successful resend restarts the countdown at 60, and updateResend then
                    // disables resend again until it finishes.
                    startTimer()
                    updateResend()
                }
            }
        }
    }

    private fun startTimer() {
        currentOtpTime = MAX_OTP_TIMER
        // Both constants are in seconds, so this is a 60000 ms timer ticking every 1000 ms.
        otpTimer = object : CountDownTimer(MAX_OTP_TIMER * 1000, OTP_UPDATE_INTERVAL * 1000) {
            override fun onTick(millisUntilFinished: Long) {
                // Counts ticks rather than reading millisUntilFinished, so the label depends on
                // one tick per second; onFinish forces the value to 0 either way.
                currentOtpTime--
                updateOtpText()
            }

            override fun onFinish() {
                currentOtpTime = 0
                // Hidden at zero; resendOtp shows it again on success.
                tvOtpCountdown.hide()
                updateOtpText()
                updateResend()
            }

        }.start()
    }

    private fun updateOtpText() {
        val spannableBuilder =
            SpannableBuilder(getAppString(R.string.fid_otp_countdown_format, requireActivity()))
                .appendText(" ${currentOtpTime}s")
        // Only the FBANG flavor colours the countdown with the main colour.
        if (FID.flavor == FidConfig.FLAVOR.FBANG) {
            spannableBuilder
                .withSpan(
                    ForegroundColorSpan(
                        getColorFromAttr(
                            R.attr.fid_main_color,
                            requireActivity()
                        )
                    )
                )
        }
        tvOtpCountdown.text = spannableBuilder.spannedText
    }

    private fun updateResend() {
        // Resend is clickable only after the countdown hits zero and no lock is set; otherwise it
        // is greyed out with the secondary text colour.
        if (currentOtpTime == 0L && !isDisableAction) {
            tvOtpResend.setTextColor(getColorFromAttr(R.attr.fid_text_link_color, requireActivity()))
            tvOtpResend.isEnabled = true
        } else {
            tvOtpResend.setTextColor(
                getColorFromAttr(
                    R.attr.fid_text_secondary_color,
                    requireActivity()
                )
            )
            tvOtpResend.isEnabled = false
        }
    }

    private fun showRegisterSuccess(user: FIDUser) {
        // Closing the register alert ends the flow as a login with the new user.
        showAlertSuccess(getAppString(R.string.fid_otp_register_success, requireActivity())) {
            doLoginSuccess(user)
        }
    }

    private fun showForgotPassSuccess() {
        showAlertSuccess(
            getAppString(R.string.fid_otp_forgot_password_success)
        ) {
            navigateLogin()
        }
    }

    private fun showConnectAccountSuccess(user: FIDUser) {
        showAlertSuccess(
            getAppString(R.string.fid_otp_connect_account_success, requireActivity())
        ) {
            doLoginSuccess(user)
        }
    }

    private fun navigateLogin() {
        popBack(LoginFragment::class.java.simpleName)
    }

    private fun navigateRegister() {
        popBack(RegisterFragment::class.java.simpleName)
    }

    private fun navigateForgotPass() {
        popBack(ForgotPasswordFragment::class.java.simpleName)
    }

    private fun navigateConnectAccount() {
        popBack(ConnectAccountFragment::class.java.simpleName)
    }

    /**
     * Sends the user back to the activity's caller as RESULT_OK with the account extra under
     * FidActivity.EXTRA_ACCOUNT_INFO_KEY, then finishes that activity.
     */
    private fun doLoginSuccess(user: FIDUser) {
        val intent = Intent()
        intent.putExtra(FidActivity.EXTRA_ACCOUNT_INFO_KEY, user)
        getContextInFragment {
            it.setResult(Activity.RESULT_OK, intent)
            it.finish()
        }
    }

    /**
     * Only these three APIException codes lock the screen; other codes and non-API errors leave
     * the input usable.
     */
    private fun handleException(e: Throwable?) {
        if (e is APIException) {
            // These API error codes lock further OTP input and resending
            when (e.code) {
                APIException.OTP_WRONG_MULTI_TIMES,
                APIException.LIMIT_OTP_IN_DAY,
                APIException.OVERTIME_OTP_IN_DAY -> {
                    isDisableAction = true
                    tvOtpResend.isEnabled = false
                    pvOtp.isEnabled = false
                }

                else -> {

                }
            }
        }
    }

    companion object {
        const val PHONE_NUMBER_KEY = "PHONE_NUMBER_KEY"
        const val PASSWORD_KEY = "PASSWORD_KEY"
        const val OTP_TYPE_KEY = "OTP_TYPE_KEY"
        /**
         * Countdown length and tick interval in seconds.
         */
        const val MAX_OTP_TIMER = 60L
        const val OTP_UPDATE_INTERVAL = 1L
        /**
         * Packs the arguments that onCreate reads back.
         */
        fun newInstance(
            phoneNumber: String?,
            password: String,
            otpType: OTP_TYPE
        ): OtpFragment {
            return OtpFragment().apply {
                arguments = bundleOf(
                    PHONE_NUMBER_KEY to phoneNumber,
                    PASSWORD_KEY to password,
                    OTP_TYPE_KEY to otpType
                )
            }
        }
    }


}
