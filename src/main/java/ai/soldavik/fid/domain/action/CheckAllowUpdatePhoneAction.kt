/*
 * Decides whether the user may switch to the given phone number. It calls checkPhoneAllow and then
 * checkPhone with UPDATE_PHONE, and requires both to return true. Both calls always execute, and
 * exceptions pass straight through.
 */
package ai.soldavik.fid.domain.action

import ai.soldavik.fid.base.BaseAction
import ai.soldavik.fid.domain.RepoFactory
import ai.soldavik.fid.domain.model.PHONE_PROCESS_TYPE

class CheckAllowUpdatePhoneAction :
    BaseAction<CheckAllowUpdatePhoneAction.CheckAllowUpdatePhoneRV, Boolean>() {
    override suspend fun execute(requestValue: CheckAllowUpdatePhoneRV): Boolean {
        val authenticationRepo = RepoFactory.getAuthenticationRepo()

        val checkPhoneAllowResult = authenticationRepo.checkPhoneAllow(requestValue.phoneNumber,
            PHONE_PROCESS_TYPE.UPDATE_PHONE)
        val checkPhoneResult = authenticationRepo.checkPhone(requestValue.phoneNumber,
            PHONE_PROCESS_TYPE.UPDATE_PHONE)

        return checkPhoneResult && checkPhoneAllowResult
    }

    class CheckAllowUpdatePhoneRV(val phoneNumber: String) : RequestValue
}
