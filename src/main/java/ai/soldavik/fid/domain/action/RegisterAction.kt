/*
 * Creates an account from a phone number, password and OTP, then signs in with the same
 * credentials and loads the user's profile. The authentication and the profile are both stored in
 * FIDPreferences and returned together in an FIDUser.
 */
package ai.soldavik.fid.domain.action

import ai.soldavik.fid.FID
import ai.soldavik.fid.FIDPreferences
import ai.soldavik.fid.base.BaseAction
import ai.soldavik.fid.domain.RepoFactory
import ai.soldavik.fid.domain.model.LOGIN_TYPE
import ai.soldavik.fid.domain.model.userinfo.FIDUser

class RegisterAction : BaseAction<RegisterAction.RegisterRV, FIDUser>() {
    override suspend fun execute(requestValue: RegisterRV): FIDUser {
        val authenticationRepo = RepoFactory.getAuthenticationRepo()
        authenticationRepo.register(
            requestValue.phoneNumber,
            requestValue.password,
            requestValue.otp
        )

        val authentication = authenticationRepo.login(
            password = requestValue.password,
            userName = requestValue.phoneNumber,
            clientId = FID.config.clientId,
            scope = FID.config.scope,
            loginType = LOGIN_TYPE.PASSWORD
        )
        // The authentication is saved before the profile request. If getUserInfo throws, the login
        // stays stored, no profile is saved and nothing is returned.
        FIDPreferences.authentication = authentication

        val profile = authenticationRepo.getUserInfo()
        FIDPreferences.profile = profile

        return FIDUser().also {
            it.authentication = authentication
            it.profile = profile
        }
    }

    /**
     * The otp is passed to register only. Login uses phoneNumber as userName.
     */
    class RegisterRV(val phoneNumber: String, val password: String, val otp: String) :
        RequestValue
}
