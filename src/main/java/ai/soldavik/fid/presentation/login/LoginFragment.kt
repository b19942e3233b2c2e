/*
 * Runs the login screen: phone and password, a quick login that takes no input, and Facebook or
 * Google sign-in, plus links to registration, password reset and the terms page. Each backend
 * login shows loading and observes a result from LoginViewModel. A failure is reported through
 * FID.loginBoard. A success shows an alert whose OK button calls doLoginSuccess, which sends
 * tracking events and finishes the host activity with the user attached. Social logins first get a
 * provider token, then firebaseAuth stores it with the login type in fields and signs in with
 * Firebase, and the shared listener reads those fields back to call loginWith3rdParty.
 */
package ai.soldavik.fid.presentation.login

import ai.soldavik.fid.FID
import ai.soldavik.fid.R
import ai.soldavik.fid.common.getContextInFragment
import ai.soldavik.fid.common.getStringFromAttribute
import ai.soldavik.fid.common.onSafeClick
import ai.soldavik.fid.common.sociallogin.FacebookLogin
import ai.soldavik.fid.common.sociallogin.GoogleLogin
import ai.soldavik.fid.common.sociallogin.ISocialTokenListener
import ai.soldavik.fid.common.sociallogin.SOCIAL_LOGIN_TYPE
import ai.soldavik.fid.common.widget.EditTextView
import ai.soldavik.fid.common.widget.LeftRightTextView
import ai.soldavik.fid.common.widget.PhoneInput
import ai.soldavik.fid.data.source.ApiConfig
import ai.soldavik.fid.domain.model.CountryCode
import ai.soldavik.fid.domain.model.LOGIN_METHOD
import ai.soldavik.fid.domain.model.userinfo.FIDUser
import ai.soldavik.fid.infras.DeviceInfo
import ai.soldavik.fid.presentation.FidActivity
import ai.soldavik.fid.presentation.FidFragment
import ai.soldavik.fid.presentation.auth3rdparty.FID3rdPartyAuthLauncher
import ai.soldavik.fid.presentation.common.CountryCodeDialog
import ai.soldavik.fid.presentation.common.WebViewFragment
import ai.soldavik.fid.presentation.forgotpassword.ForgotPasswordFragment
import ai.soldavik.fid.presentation.register.RegisterFragment
import ai.soldavik.fid.tracking.SoldaVikTracking
import ai.soldavik.SoldaVikLog
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.Toast
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.fragment.app.viewModels
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Tasks
import com.google.firebase.auth.AuthCredential
import com.google.firebase.auth.AuthResult
import com.google.firebase.auth.FacebookAuthProvider
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.GoogleAuthProvider
import com.google.firebase.auth.ktx.auth
import com.google.firebase.ktx.Firebase
import java.util.HashMap

/**
 * Views are looked up in onViewCreated and stay null before that, so every use goes through a
 * null-safe call.
 */
internal class LoginFragment : FidFragment() {

    private var piLoginPhone: PhoneInput? = null
    private var etvLoginPassword: EditTextView? = null
    private var lrtvLoginRegister: LeftRightTextView? = null
    private var btnLoginConfirm: AppCompatButton? = null

    override val layoutAttrId: Int = R.attr.fid_layout_login
    override val titleId: Int = R.string.fid_login_title

    internal val TAG: String = LoginFragment::class.java.simpleName

    private var llLoginQuickLogin: LinearLayoutCompat? = null

    private var ivLoginFacebook: AppCompatImageView? = null
    private var ivLoginGoogle: AppCompatImageView? = null

    private var tvLoginPolicy: AppCompatTextView? = null
    private var tvLoginSDKVersion: AppCompatTextView? = null

    /**
     * Scoped to this fragment, so the cached country list and selected country code outlive view
     * recreation.
     */
    private val viewModel: LoginViewModel by viewModels()

    private var facebookLogin: FacebookLogin? = null
    private var googleLogin: GoogleLogin? = null

    private val fid3rdPartyAuthLauncher: FID3rdPartyAuthLauncher = FID3rdPartyAuthLauncher()

    private lateinit var auth: FirebaseAuth
    /**
     * Written by firebaseAuth just before Firebase sign-in starts and read by listener when it
     * completes; a second social login started before the first completes overwrites both values.
     */
    var typeLogin: SOCIAL_LOGIN_TYPE? = null
    var idTokenFirebase: String? = null

    /**
     * Registers the third-party auth launcher during creation, before any view exists.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        fid3rdPartyAuthLauncher.register(this)
    }

    /**
     * Set by each click handler before its flow starts and read only in doLoginSuccess, so
     * tracking reports the method of the most recently clicked button.
     */
    private var loginMethod: LOGIN_METHOD = LOGIN_METHOD.PHONE

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        piLoginPhone = view.findViewById(R.id.piLoginPhone)
        etvLoginPassword = view.findViewById(R.id.etvLoginPassword)
        lrtvLoginRegister = view.findViewById(R.id.lrtvLoginRegister)
        btnLoginConfirm = view.findViewById(R.id.btnLoginConfirm)

        llLoginQuickLogin = view.findViewById(R.id.llLoginQuickLogin)

        ivLoginFacebook = view.findViewById(R.id.ivLoginFacebook)
        ivLoginGoogle = view.findViewById(R.id.ivLoginGoogle)

        tvLoginPolicy = view.findViewById(R.id.tvLoginPolicy)
        tvLoginSDKVersion = view.findViewById(R.id.tvLoginSDKVersion)
        tvLoginSDKVersion?.text = "v1.1.0"

        // Any phone text change, or a change of the password field below, re-checks whether the
        // confirm button may be enabled.
        piLoginPhone?.setPhoneInputListener(object : PhoneInput.IPhoneInputListener {
            override fun onClickFlagView() {
                showCountryCodePopup()
            }

            override fun onTextChange(text: String, isValid: Boolean) {
                invalidateLoginAction()
            }
        })

        etvLoginPassword?.setOnTextChangeConsumer {
            invalidateLoginAction()
        }

        // When the view model has no country codes yet, the list is fetched first; either way the
        // callback then applies the view model's current country code to the phone input.
        getCountryCodeList {
            // apply the currently selected country code
            piLoginPhone?.setCountryCode(viewModel.currentCountryCode)
        }

        btnLoginConfirm?.onSafeClick {
            loginMethod = LOGIN_METHOD.PHONE
            loginWithNumberPhone()
        }

        llLoginQuickLogin?.onSafeClick {
            loginMethod = LOGIN_METHOD.PLAY_NOW
            quickLogin()
        }

        // The left text opens registration and the right text opens password reset.
        lrtvLoginRegister?.setLeftTextClickListener {
            navigate(RegisterFragment())
        }

        lrtvLoginRegister?.setRightTextCLickListener {
            navigate(ForgotPasswordFragment())
        }

        ivLoginFacebook?.onSafeClick {
            loginMethod = LOGIN_METHOD.FACEBOOK
            loginFacebook()
        }

        ivLoginGoogle?.onSafeClick {
            loginMethod = LOGIN_METHOD.GOOGLE
            loginGoogle()
        }

        // The terms page URL is built from the theme's background and primary text colours,
        // resolved from attributes, so the page can match the app's styling.
        tvLoginPolicy?.onSafeClick {
            navigate(
                WebViewFragment.newInstance(
                    ApiConfig.getTermUrl(
                        activity.getStringFromAttribute(
                            R.attr.fid_background_color,
                            true
                        ),
                        activity.getStringFromAttribute(
                            R.attr.fid_text_primary_color,
                            true
                        )
                    )
                )
            )
        }
        // Run once at start so the confirm button begins disabled while the phone or password is
        // not yet valid.
        invalidateLoginAction()

        SoldaVikLog.e(TAG, "onViewCreated: ${DeviceInfo().deviceId}")

        // Initialize Firebase Auth
        auth = Firebase.auth
    }

    /**
     * Receives the provider token as idToken and the Firebase user token as tokenFirebase, and
     * logs in to the backend with the chosen scheme.
     */
    private fun loginWith3rdParty(
        idToken: String?,
        tokenFirebase: String?,
        scheme: SOCIAL_LOGIN_TYPE
    ) {
        // Returns before showing loading, so a blank token produces neither a backend call nor an
        // onFail report.
        if (idToken.isNullOrBlank()) return
        showLoading()
        // Only a result carrying an exception or data is acted on; data leads to doLoginSuccess
        // only after the user taps OK on the success alert.
        viewModel.login3rdParty(
            idToken,
            tokenFirebase,
            scheme
        ).observe(viewLifecycleOwner) { result ->
            if (result?.exception != null) {
                hideLoading()
                showAlertError(result.exception?.message)
                FID.loginBoard?.onFail(result.exception?.message)
            } else if (result?.data != null) {
                hideLoading()
                showAlertSuccess(
                    getString(R.string.fid_login_success),
                    okBtnClickListener = {
                        doLoginSuccess(result.data)
                    }
                )
            }
        }
    }

    /**
     * Same result handling as the phone and social paths, but the view model needs no input from
     * the screen.
     */
    private fun quickLogin() {
        showLoading()
        viewModel.quickLogin().observe(viewLifecycleOwner) { result ->
            if (result?.exception != null) {
                hideLoading()
                showAlertError(result.exception?.message)
                FID.loginBoard?.onFail(result.exception?.message)
            } else if (result?.data != null) {
                hideLoading()
                showAlertSuccess(
                    getString(R.string.fid_login_success),
                    okBtnClickListener = {
                        doLoginSuccess(result.data)
                    }
                )
            }
        }
    }

    /**
     * Sends the phone content and password as they stand; the button that triggers this is enabled
     * only while invalidateLoginAction found both valid.
     */
    private fun loginWithNumberPhone() {
        showLoading()
        viewModel.loginWithNumberPhone(
            piLoginPhone?.getContent(),
            etvLoginPassword?.content
        ).observe(viewLifecycleOwner) { result ->
            if (result?.exception != null) {
                hideLoading()
                showAlertError(result.exception?.message)
                FID.loginBoard?.onFail(result.exception?.message)
            } else if (result?.data != null) {
                hideLoading()
                showAlertSuccess(
                    getString(R.string.fid_login_success),
                    okBtnClickListener = {
                        doLoginSuccess(result.data)
                    }
                )
            }
        }
    }

    /**
     * Marks the customer for tracking, sends either a registration event or a login event, then
     * returns the user to the calling activity.
     */
    private fun doLoginSuccess(accountInfo: FIDUser?) {
        SoldaVikTracking.setCustomerId(accountInfo?.getUserId())
        val iAT = accountInfo?.authentication?.getIAT()
        val createdAt = accountInfo?.profile?.createdAt
        // a login issued right after the profile was created counts as a registration
        if (iAT != null && createdAt != null && iAT - createdAt < REGISTER_TIME) {
            SoldaVikTracking.sendLogEventCustom("registration", buildHashMapRegistration())
        } else {
            // Methods without a branch here send no method-specific event but still send the
            // generic login event below.
            when (loginMethod) {
                LOGIN_METHOD.GOOGLE -> {
                    SoldaVikTracking.sendLogEvent("login_google")
                }

                LOGIN_METHOD.FACEBOOK -> {
                    SoldaVikTracking.sendLogEvent("login_facebook")
                }

                LOGIN_METHOD.PHONE -> {
                    SoldaVikTracking.sendLogEvent("login_phone")
                }

                LOGIN_METHOD.PLAY_NOW -> {
                    SoldaVikTracking.sendLogEvent("play_now")
                }

                else -> {
                }
            }
            // The custom login event carries loginMethod.value under af_login_method, built by
            // buildHashMapLogin.
            SoldaVikTracking.sendLogEventCustom("login", buildHashMapLogin())
        }
        // The user is attached under FidActivity.EXTRA_ACCOUNT_INFO_KEY so the caller can read it
        // from the RESULT_OK intent.
        val intent = Intent()
        intent.putExtra(FidActivity.EXTRA_ACCOUNT_INFO_KEY, accountInfo)
        getContextInFragment {
            it.setResult(Activity.RESULT_OK, intent)
            it.finish()
        }
    }

    /**
     * Holds one entry, the login method's value under af_signup_method.
     */
    private fun buildHashMapRegistration(): HashMap<String, Any> {
        val eventValues = HashMap<String, Any>()
        eventValues["af_signup_method"] = loginMethod.value
        return eventValues
    }

    private fun buildHashMapLogin(): HashMap<String, Any> {
        val eventValues = HashMap<String, Any>()
        eventValues["af_login_method"] = loginMethod.value
        return eventValues
    }

    /**
     * The dialog lists the view model's cached codes; a pick updates both the view model and the
     * phone input before the dialog closes.
     */
    private fun showCountryCodePopup() {
        val dialog = CountryCodeDialog.newInstance(viewModel.countryCodeList)
        dialog.setListener(object : CountryCodeDialog.ICountryCodePopupListener {
            override fun onClickCountryCode(countryCode: CountryCode) {
                viewModel.currentCountryCode = countryCode
                piLoginPhone?.setCountryCode(countryCode)
                dialog.dismiss()
            }
        })
        dialog.show(childFragmentManager, CountryCodeDialog::class.java.simpleName)
    }

    /**
     * onDone gets the view model's cached list when it is not empty; otherwise it gets the list
     * fetched through getCountryCode, observed with the activity as lifecycle owner.
     */
    private fun getCountryCodeList(onDone: (List<CountryCode>) -> Unit) {
        if (viewModel.countryCodeList.isEmpty()) {
            showLoading()
            getContextInFragment {
                viewModel.getCountryCode().observe(it) { result ->
                    if (result?.exception != null) {
                        hideLoading()
                        // A failed fetch shows a generic error and never calls onDone, so the
                        // phone input keeps its current country.
                        showCommonError()
                    } else if (result?.data != null) {
                        hideLoading()
                        onDone(result.data ?: emptyList())
                    }
                }
            }
        } else {
            onDone(viewModel.countryCodeList)
        }
    }

    /**
     * The confirm button is enabled only when the phone input reports valid and the password is
     * non-empty.
     */
    private fun invalidateLoginAction() {
        btnLoginConfirm?.let {
            val isPhoneValid = piLoginPhone?.checkValid() == true
            val isPasswordValid = !etvLoginPassword?.content.isNullOrEmpty()
            it.isEnabled = isPhoneValid && isPasswordValid
        }
    }

    private fun loginFacebook() {
        getContextInFragment {
            // A new FacebookLogin is created on every tap; a token from it moves on to Firebase
            // sign-in and a failure is reported to FID.loginBoard.
            facebookLogin = FacebookLogin(it,
                object : ISocialTokenListener {
                    override fun onSuccess(token: String, code: String?) {
                        Log.i(TAG, "onSuccess: loginFacebook_")
                        firebaseAuth(SOCIAL_LOGIN_TYPE.LOGIN_FACEBOOK, token)
                    }

                    override fun onFailed(e: Exception?) {
                        Log.i(TAG, "onSuccess: loginFacebook_ ${e?.message}")
                        FID.loginBoard?.onFail(e?.message)
                    }
                })
            facebookLogin?.login(this)
        }
    }

    /**
     * Passes every result to both social helpers before the default handling; a helper that was
     * never created is skipped by the null-safe call.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        googleLogin?.onActivityResult(requestCode, resultCode, data)
        facebookLogin?.onActivityResult(requestCode, resultCode, data)
        super.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * Mirrors loginFacebook with a new GoogleLogin per tap, except that failures are not logged
     * locally.
     */
    private fun loginGoogle() {
        getContextInFragment {
            googleLogin = GoogleLogin(it, object : ISocialTokenListener {
                override fun onSuccess(token: String, code: String?) {
                    firebaseAuth(SOCIAL_LOGIN_TYPE.LOGIN_GOOGLE, token)
                }

                override fun onFailed(e: Exception?) {
                    FID.loginBoard?.onFail(e?.message)
                }
            })
            googleLogin?.login(this)
        }
    }


    /**
     * Shared by every Firebase sign-in. It reads auth, typeLogin and idTokenFirebase only when it
     * runs, so firebaseAuth must set them before signing in.
     */
    val listener = OnCompleteListener<AuthResult> { task ->
        if (task.isSuccessful) {
            val user = auth.currentUser
            // Sign in success, update UI with the signed-in user's information
            Log.d(TAG, "signInWithCredential:success")
            // With typeLogin null nothing more happens. Passing false to getIdToken returns the
            // current token without forcing a refresh, and a missing user falls back to a task
            // that completes with a null result.
            typeLogin?.let {
                // The provider token goes in as idToken and the Firebase user token as
                // tokenFirebase, once its task completes. A blank provider token makes
                // loginWith3rdParty return without any backend call.
                (user?.getIdToken(false) ?: Tasks.forResult(null)).addOnCompleteListener { token ->
                    loginWith3rdParty(
                        idTokenFirebase,
                        if (token.isSuccessful) token.result?.token else null,
                        it
                    )
                }
            }

        } else {
            // If sign in fails, display a message to the user.
            Log.w(TAG, "signInWithCredential:failure", task.exception)
            // The failure is shown as a short toast and also reported to FID.loginBoard.
            Toast.makeText(requireContext(), task.exception?.message.toString(), Toast.LENGTH_SHORT)
                .show()
            FID.loginBoard?.onFail(task.exception?.message)
        }
    }

    /**
     * Google tokens become an ID-token credential with no access token and Facebook tokens become
     * an access-token credential; any other type leaves the credential null, so the fields are
     * still updated but no sign-in starts.
     */
    internal fun firebaseAuth(type: SOCIAL_LOGIN_TYPE, idToken: String) {
        var credential: AuthCredential? = null
        if (type == SOCIAL_LOGIN_TYPE.LOGIN_GOOGLE) {
            credential = GoogleAuthProvider.getCredential(idToken, null)
        } else if (type == SOCIAL_LOGIN_TYPE.LOGIN_FACEBOOK) {
            credential = FacebookAuthProvider.getCredential(idToken)
        }

        idTokenFirebase = idToken
        typeLogin = type
        if (credential != null) {
            getContextInFragment { fragAct ->
                // A failed sign-in is shown and reported by the shared listener, once.
                auth.signInWithCredential(credential).addOnCompleteListener(fragAct, listener)
            }
        }
    }

    companion object {
        /**
         * Compared in doLoginSuccess against the gap between the token's issue time and the
         * profile's creation time; a gap below this value counts as a registration.
         */
        const val REGISTER_TIME = 5

        fun newInstance(): LoginFragment {
            return LoginFragment()
        }
    }

}
