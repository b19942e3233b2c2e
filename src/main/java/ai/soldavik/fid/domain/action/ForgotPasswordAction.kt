/*
 * Resets a password through the authentication repository using the phone number, new password and
 * OTP. It returns the repository's Boolean result directly, with no retry and no preference
 * changes.
 */
package ai.soldavik.fid.domain.action

import ai.soldavik.fid.base.BaseAction
import ai.soldavik.fid.domain.RepoFactory

class ForgotPasswordAction :
    BaseAction<ForgotPasswordAction.ForgotPasswordRV, Boolean>() {

    class ForgotPasswordRV(
        val phoneNumber: String,
        val password: String,
        val otp: String
    ) : BaseAction.RequestValue

    override suspend fun execute(requestValue: ForgotPasswordRV): Boolean = with(RepoFactory.getAuthenticationRepo()) {
        forgotPassword(requestValue.phoneNumber, requestValue.password, requestValue.otp)
    }
}
