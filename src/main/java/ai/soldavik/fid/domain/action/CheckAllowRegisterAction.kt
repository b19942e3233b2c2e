/*
 * Decides whether a phone number may be used to register. It runs checkPhoneAllow and then
 * checkPhone with REGISTER and returns true only when both pass. Both calls always execute, and a
 * repository exception propagates.
 */
package ai.soldavik.fid.domain.action

import ai.soldavik.fid.base.BaseAction
import ai.soldavik.fid.domain.RepoFactory
import ai.soldavik.fid.domain.model.PHONE_PROCESS_TYPE

class CheckAllowRegisterAction :
    BaseAction<CheckAllowRegisterAction.CheckAllowRegisterRV, Boolean>() {
    override suspend fun execute(requestValue: CheckAllowRegisterRV): Boolean {
        val authenticationRepo = RepoFactory.getAuthenticationRepo()

        val checkPhoneAllowResult = authenticationRepo.checkPhoneAllow(requestValue.phoneNumber,
            PHONE_PROCESS_TYPE.REGISTER)
        val checkPhoneResult = authenticationRepo.checkPhone(requestValue.phoneNumber,
            PHONE_PROCESS_TYPE.REGISTER)

        return checkPhoneResult && checkPhoneAllowResult
    }

    class CheckAllowRegisterRV(val phoneNumber: String) : RequestValue
}
