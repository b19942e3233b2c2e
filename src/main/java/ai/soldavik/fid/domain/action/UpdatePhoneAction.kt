/*
 * Changes the account's phone number, then signs in again with the new number and password and
 * loads the profile, returning both in an FIDUser. Each pass stores the authentication and the
 * profile in FIDPreferences as soon as each one arrives. An APIException with UNAUTHORIZED_ERROR
 * triggers RefreshTokenAction and another pass of the loop. Any other APIException, or a failed
 * refresh, is rethrown to the caller.
 */
package ai.soldavik.fid.domain.action

import ai.soldavik.fid.FID
import ai.soldavik.fid.FIDPreferences
import ai.soldavik.fid.base.BaseAction
import ai.soldavik.fid.common.onException
import ai.soldavik.fid.common.onSuccess
import ai.soldavik.fid.domain.APIException
import ai.soldavik.fid.domain.RepoFactory
import ai.soldavik.fid.domain.model.LOGIN_TYPE
import ai.soldavik.fid.domain.model.OTP_TYPE
import ai.soldavik.fid.domain.model.userinfo.FIDUser

class UpdatePhoneAction : BaseAction<UpdatePhoneAction.UpdatePhoneRV, FIDUser>() {

    class UpdatePhoneRV(
        val phoneNumber: String,
        val password: String,
        val otp: String,
        val otpType: OTP_TYPE
    ) : RequestValue

    override suspend fun execute(requestValue: UpdatePhoneRV): FIDUser {
        val repo = RepoFactory.getAuthenticationRepo()

        // Stays this empty instance unless some pass reaches the end of the try block.
        var result = FIDUser()

        // Kept across passes so that, once it is true, updateUserThirdParty is not called again. A
        // false return does not skip the login below, and the loop still runs again while passes
        // remain.
        var isUpdated = false

        var count = 0
        // Runs at most LIMIT_REQUEST (3) passes, until the phone is updated and the user is built.
        // If every pass ends in a 401, the empty default FIDUser is returned.
        while ((!isUpdated || result.profile == null) && count < LIMIT_REQUEST) {
            count += 1
            try {
                // Once updated, a retry only logs in again.
                if (!isUpdated) isUpdated = repo.updateUserThirdParty(
                    requestValue.phoneNumber,
                    requestValue.password,
                    requestValue.otp,
                    requestValue.otpType,
                )

                // Logs in with the new phone number as the identifier, using the password login
                // type and the configured client id and scope.
                val authentication = repo.login(
                    FID.config.clientId,
                    LOGIN_TYPE.PASSWORD,
                    requestValue.phoneNumber,
                    requestValue.password,
                    scope = FID.config.scope
                )
                FIDPreferences.authentication = authentication

                val profile = repo.getUserInfo()
                FIDPreferences.profile = profile

                // A new FIDUser is built only after login and getUserInfo both return. A throw in
                // either one leaves the previous result in place.
                result = FIDUser()
                result.apply {
                    this.authentication = authentication
                    this.profile = profile
                }
            } catch (error: APIException) {
                when (error.code) {
                    // Expired token: refresh it, then retry on the next pass
                    APIException.UNAUTHORIZED_ERROR ->
                        RefreshTokenAction().invoke(BaseAction.VoidRequest())
                            .onException {
                                // Rethrowing here leaves both the loop and the action, so a failed
                                // refresh ends the whole update.
                                throw it
                            }
                            .onSuccess {
                                // Stores the refreshed authentication before the loop tries again.
                                FIDPreferences.authentication = it
                            }
                    else -> throw error
                }
            }
        }
        return result
    }

    companion object {
        /**
         * The count includes the first attempt, so a 401 on every pass leads to three refreshes
         * and then returns.
         */
        private const val LIMIT_REQUEST = 3
    }
}
