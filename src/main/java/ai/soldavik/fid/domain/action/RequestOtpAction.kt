/*
 * Requests an OTP for a phone number after asking the repository whether that number is allowed
 * for the matching phone process.
 */
package ai.soldavik.fid.domain.action

import ai.soldavik.fid.base.BaseAction
import ai.soldavik.fid.domain.RepoFactory
import ai.soldavik.fid.domain.model.OTP_TYPE
import ai.soldavik.fid.domain.model.PHONE_PROCESS_TYPE

class RequestOtpAction : BaseAction<RequestOtpAction.RequestOtpRV, Boolean>() {
    override suspend fun execute(requestValue: RequestOtpRV): Boolean {
        val authenticationRepo = RepoFactory.getAuthenticationRepo()
        val checkPhoneAllow =
            authenticationRepo.checkPhoneAllow(requestValue.phoneNumber, getAction(requestValue.type))
        val requestOtp =
            authenticationRepo.requestOtp(requestValue.phoneNumber, requestValue.type)
        // Both repository calls always run; the result is true only when both return true.
        return checkPhoneAllow && requestOtp
    }

    /**
     * Maps each OTP type one to one onto a phone process type. The when is exhaustive, so adding
     * an OTP_TYPE will not compile until it is mapped here.
     */
    private fun getAction(otpType: OTP_TYPE): PHONE_PROCESS_TYPE {
        return when (otpType) {
            OTP_TYPE.OTP_REGISTER -> PHONE_PROCESS_TYPE.REGISTER
            OTP_TYPE.OTP_FORGOT_PASSWORD -> PHONE_PROCESS_TYPE.FORGOT_PASSWORD
            OTP_TYPE.OTP_UPDATE_PHONE -> PHONE_PROCESS_TYPE.UPDATE_PHONE
        }
    }

    class RequestOtpRV(val type: OTP_TYPE, val phoneNumber: String) : RequestValue
}
