/*
 * Logs a user in with the request's credentials plus the configured client id and scope. It saves
 * the authentication, then fetches and saves the profile, then records the third-party scheme. The
 * same authentication and profile are returned together in one FIDUser.
 */
package ai.soldavik.fid.domain.action

import ai.soldavik.fid.FID
import ai.soldavik.fid.FIDPreferences
import ai.soldavik.fid.base.BaseAction
import ai.soldavik.fid.common.sociallogin.SOCIAL_LOGIN_TYPE
import ai.soldavik.fid.domain.RepoFactory
import ai.soldavik.fid.domain.model.LOGIN_TYPE
import ai.soldavik.fid.domain.model.userinfo.FIDUser

class LoginAction : BaseAction<LoginAction.LoginRV, FIDUser>() {
    override suspend fun execute(requestValue: LoginRV): FIDUser {
        val repository = RepoFactory.getAuthenticationRepo()
        // A leading "+" is stripped from the phone number, e.g. "+123" is sent as "123". An
        // authorization code goes with its PKCE verifier.
        val authen = repository.login(
            clientId = FID.config.clientId,
            loginType = requestValue.loginType,
            userName = requestValue.phoneNumber?.removePrefix("+"),
            password = requestValue.password,
            codeAccess = requestValue.authenCode,
            codeVerifier = requestValue.codeVerifier,
            scope = FID.config.scope,
            idToken = requestValue.idToken,
            tokenFirebase = requestValue.tokenFirebase,
            scheme = requestValue.scheme
        )
        // Saved before getUserInfo runs. If login throws, no preferences value is changed.
        FIDPreferences.authentication = authen
        val profile = repository.getUserInfo()
        FIDPreferences.profile = profile
        // Only a third-party login keeps its scheme. Any other login type clears a scheme left by
        // an earlier third-party login.
        if (requestValue.loginType == LOGIN_TYPE.LOGIN_3RD) {
            FIDPreferences.typeLogin3rd = requestValue.scheme
        } else {
            FIDPreferences.typeLogin3rd = null
        }
        return FIDUser().apply {
            authentication = authen
            this.profile = profile
        }
    }

    class LoginRV : RequestValue {
        var phoneNumber: String? = null
        var password: String? = null
        /**
         * Defaults to PASSWORD, so every other login flow must set this field.
         */
        var loginType: LOGIN_TYPE = LOGIN_TYPE.PASSWORD
        var authenCode: String? = null
        var idToken: String? = null
        var tokenFirebase: String? = null
        var scheme: SOCIAL_LOGIN_TYPE? = null
        var codeVerifier: String? = null
    }
}
