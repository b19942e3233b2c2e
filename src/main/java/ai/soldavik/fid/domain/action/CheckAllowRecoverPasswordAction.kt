/*
 * Decides whether a phone number may go through password recovery by asking the authentication
 * repository two questions with FORGOT_PASSWORD. Both results are computed before they are
 * combined, so both calls always run. Any exception from either call propagates to the caller.
 */
package ai.soldavik.fid.domain.action

import ai.soldavik.fid.base.BaseAction
import ai.soldavik.fid.domain.RepoFactory
import ai.soldavik.fid.domain.model.PHONE_PROCESS_TYPE

class CheckAllowRecoverPasswordAction :
    BaseAction<CheckAllowRecoverPasswordAction.CheckAllowRecoverPasswordRV, Boolean>() {
    override suspend fun execute(requestValue: CheckAllowRecoverPasswordRV): Boolean {
        val authenticationRepo = RepoFactory.getAuthenticationRepo()

        // Here checkPhone is called before checkPhoneAllow, the reverse of the order used in the
        // register and update-phone actions.
        val checkPhoneResult = authenticationRepo.checkPhone(requestValue.phoneNumber,
            PHONE_PROCESS_TYPE.FORGOT_PASSWORD)
        val checkPhoneAllowResult = authenticationRepo.checkPhoneAllow(requestValue.phoneNumber,
            PHONE_PROCESS_TYPE.FORGOT_PASSWORD)

        return checkPhoneResult && checkPhoneAllowResult
    }

    class CheckAllowRecoverPasswordRV(
        val phoneNumber: String
    ) : RequestValue
}
