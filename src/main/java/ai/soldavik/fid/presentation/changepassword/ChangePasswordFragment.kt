/*
 * Drives a change-password screen. Once its views exist, the fragment keeps the confirm button
 * enabled only while the new password passes PasswordValidate and the current password is
 * non-empty. Submitting sends both values to ChangePasswordViewModel, either directly or after a
 * confirmation dialog, depending on FID.flavor. The observed result shows an error alert, a common
 * error, or a success alert that clears the fragment stack and opens LoginFragment. The lateinit
 * views must be bound in onViewCreated before initView, which reads them to attach listeners.
 */
package ai.soldavik.fid.presentation.changepassword

import ai.soldavik.fid.FID
import ai.soldavik.fid.FidConfig
import ai.soldavik.fid.R
import ai.soldavik.fid.common.onSafeClick
import ai.soldavik.fid.common.validate.PasswordValidate
import ai.soldavik.fid.common.widget.EditTextView
import ai.soldavik.fid.common.widget.ValidatePasswordView
import ai.soldavik.fid.presentation.FidFragment
import ai.soldavik.fid.presentation.common.FIDConfirmDialog
import ai.soldavik.fid.presentation.login.LoginFragment

import android.os.Bundle
import android.text.InputFilter
import android.view.View

import androidx.appcompat.widget.AppCompatButton
import androidx.fragment.app.viewModels

class ChangePasswordFragment : FidFragment() {

    private lateinit var etvChangePasswordCurrentPass: EditTextView
    private lateinit var etvChangePasswordNewPass: EditTextView
    private lateinit var vpvChangePasswordNewPass: ValidatePasswordView
    private lateinit var btnChangePasswordConfirm: AppCompatButton
    /**
     * Nullable because it is looked up only for the FBANG flavor, so for other flavors no back
     * listener is attached.
     */
    private var btnChangePasswordBack: AppCompatButton? = null

    override val titleId: Int = R.string.fid_change_password

    override val layoutAttrId: Int = R.attr.fid_layout_change_password

    private val viewModel: ChangePasswordViewModel by viewModels()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        etvChangePasswordCurrentPass = view.findViewById(R.id.etvChangePasswordCurrentPass)
        etvChangePasswordNewPass = view.findViewById(R.id.etvChangePasswordNewPass)
        vpvChangePasswordNewPass = view.findViewById(R.id.vpvChangePasswordNewPass)
        btnChangePasswordConfirm = view.findViewById(R.id.btnChangePasswordConfirm)
        if (FID.flavor == FidConfig.FLAVOR.FBANG) {
            btnChangePasswordBack = view.findViewById(R.id.btnChangePasswordBack)
        }
        initView()
    }

    private fun initView() {
        // Each edit of the new password redraws the rule checklist and rechecks the button. Both
        // fields also get the whitespace filter, so spaces never reach validation or the request.
        etvChangePasswordNewPass.setOnTextChangeConsumer {
            vpvChangePasswordNewPass.renderUI(it)
            isValidButton()
        }.addFilter(getFilterBlockSpace())
        etvChangePasswordCurrentPass.setOnTextChangeConsumer {
            isValidButton()
        }.addFilter(getFilterBlockSpace())
        btnChangePasswordConfirm.onSafeClick {
            changePassword()
        }
        btnChangePasswordBack?.onSafeClick {
            onBackPress()
        }
        // Sets the button state once for the initial contents, since no text change has fired yet.
        isValidButton()
    }
    /**
     * The cancel path clears both fields, which in turn fires the text listeners and recomputes
     * the button state.
     */
    private fun openConfirmDialog() {
        FIDConfirmDialog.newInstance(
            listener = object : FIDConfirmDialog.IFIDConfirmListener {
                override fun onPerform() {
                    performChangePassword()
                }

                override fun onCancel() {
                    clearTextScreen()
                }
            }
        ).show(this)
    }

    private fun changePassword() {
        when (FID.flavor) {
            // FUNZY and RACING submit at once, while FBANG and every other flavor go through the
            // confirmation dialog first.
            FidConfig.FLAVOR.FUNZY, FidConfig.FLAVOR.RACING -> {
                performChangePassword()
            }
            FidConfig.FLAVOR.FBANG -> {
                openConfirmDialog()
            }
            else -> {
                openConfirmDialog()
            }
        }
    }

    private fun performChangePassword() {
        showLoading()
        viewModel.changePassword(
            password = etvChangePasswordNewPass.content,
            oldPassword = etvChangePasswordCurrentPass.content
        ).observe(viewLifecycleOwner) {
            // Branch order matters because an exception wins even if data is set. A result with
            // neither exception nor data matches no branch, so the loading indicator stays shown.
            when {
                it.exception != null -> {
                    hideLoading()
                    showAlertError(
                        error = it.exception?.message
                    )
                }
                // false: the server never took the change (every try ended in 401)
                it.data == false -> {
                    hideLoading()
                    showCommonError()
                }
                it.data == true -> {
                    // Loading is hidden and navigation runs only inside the alert's callback, so
                    // the screen changes when that callback fires.
                    showAlertSuccess(
                        message = getString(R.string.fid_change_password_success)
                    ) {
                        hideLoading()
                        clearFragmentStack()
                        navigateToLogin()
                    }
                }
            }
        }
    }

    internal fun navigateToLogin() {
        navigate(
            LoginFragment.newInstance()
        )
    }

    private fun isValidButton() {
        btnChangePasswordConfirm.isEnabled = isPasswordValidate()
    }

    private fun clearTextScreen() {
        etvChangePasswordCurrentPass.content = ""
        etvChangePasswordNewPass.content = ""
    }

    /**
     * Both conditions must hold. For example, a new password that passes PasswordValidate with an
     * empty current field gives false, and the same password with current "abc" gives true.
     */
    private fun isPasswordValidate(): Boolean {
        val isNewPassValid = PasswordValidate().validate(etvChangePasswordNewPass.content)
        if (isNewPassValid) {
            if (etvChangePasswordCurrentPass.content.isNotEmpty()) {
                return true
            }
        }
        return false
    }

    // Drops every whitespace character from the entered text
    private fun getFilterBlockSpace() = InputFilter { source, start, end, dest, dstart, dend ->
        source.subSequence(start, end).toString().filterNot { it.isWhitespace() }
    }

    companion object {
        fun newInstance() = ChangePasswordFragment()
    }

}
