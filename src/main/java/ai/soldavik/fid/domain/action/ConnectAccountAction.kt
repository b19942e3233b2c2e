/*
 * Connects an account with phone number, password and OTP, then logs in by password and loads the
 * profile, saving both to preferences and returning them as an FIDUser. Each pass of a loop capped
 * at LIMIT_REQUEST runs these calls in that order. An unauthorized APIException triggers a token
 * refresh and another pass; any other APIException propagates. If the passes run out, the user
 * from the last complete pass, or an empty FIDUser, is returned.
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
import ai.soldavik.fid.domain.model.authentication.FIDAuthentication
import ai.soldavik.fid.domain.model.userinfo.FIDProfile
import ai.soldavik.fid.domain.model.userinfo.FIDUser

class ConnectAccountAction :
    BaseAction<ConnectAccountAction.ConnectAccountRV, FIDUser>() {

    class ConnectAccountRV(
        val phoneNumber: String,
        val password: String,
        val otp: String,
        val otpType: OTP_TYPE
    ) : BaseAction.RequestValue

    companion object {
        /**
         * For example, two 401 failures followed by success return on the third pass, while three
         * 401 failures end the loop.
         */
        private const val LIMIT_REQUEST = 3
    }

    override suspend fun execute(requestValue: ConnectAccountRV): FIDUser = with(RepoFactory.getAuthenticationRepo()) {
        var verified = false
        var count = 0
        lateinit var authentication: FIDAuthentication
        lateinit var userInfo: FIDProfile
        // Rebuilt only after both login and getUserInfo succeed, so a pass that fails midway
        // leaves the previous value.
        var user = FIDUser()
        // Retries up to LIMIT_REQUEST times, refreshing the token on a 401 response, until the
        // account is connected and its user is built
        while ((!verified || user.profile == null) && count < LIMIT_REQUEST) {
            count += 1
            try {
                // A false result without an exception still goes on to login and user info, but
                // the loop runs again. Once connected, a retry only logs in again.
                if (!verified) verified =
                    connectAccount(requestValue.phoneNumber, requestValue.password, requestValue.otp, requestValue.otpType)
                authentication =
                    login(FID.config.clientId, LOGIN_TYPE.PASSWORD, requestValue.phoneNumber, requestValue.password, scope = FID.config.scope)
                // Stored before getUserInfo runs, so it is kept even if that call then fails.
                FIDPreferences.authentication = authentication
                userInfo = getUserInfo()
                FIDPreferences.profile = userInfo
                user = FIDUser()
                user.authentication = authentication
                user.profile = userInfo
            } catch (exception: APIException) {
                if (exception.code == APIException.UNAUTHORIZED_ERROR) {
                    // A failed refresh rethrows out of execute. A successful one stores the new
                    // authentication, and the next pass uses up one more attempt.
                    RefreshTokenAction()(VoidRequest())
                        .onException { throw it }
                        .onSuccess { FIDPreferences.authentication = it }
                } else {
                    throw exception
                }
            }
        }
        user
    }
}
