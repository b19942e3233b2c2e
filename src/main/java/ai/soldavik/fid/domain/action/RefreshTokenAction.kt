/*
 * Trades the stored refresh token for a new authentication and saves it back to FIDPreferences, so
 * later calls read the new token. LogoutAction runs this after an unauthorized error.
 */
package ai.soldavik.fid.domain.action

import ai.soldavik.fid.FID
import ai.soldavik.fid.FIDPreferences
import ai.soldavik.fid.R
import ai.soldavik.fid.base.BaseAction
import ai.soldavik.fid.base.BaseAction.VoidRequest
import ai.soldavik.fid.common.getAppString
import ai.soldavik.fid.domain.RepoFactory
import ai.soldavik.fid.domain.model.LOGIN_TYPE
import ai.soldavik.fid.domain.model.authentication.FIDAuthentication

class RefreshTokenAction : BaseAction<VoidRequest, FIDAuthentication>() {
    override suspend fun execute(requestValue: VoidRequest): FIDAuthentication {
        val refreshToken = FIDPreferences.authentication?.refreshToken
        // Stops with a localized message when no refresh token is stored, before any repository
        // call is made.
        validRefreshToken(refreshToken)

        val authenticationRepo = RepoFactory.getAuthenticationRepo()
        // The stored authentication is replaced only if login returns; a thrown error leaves the
        // old value in place.
        return authenticationRepo.login(
            loginType = LOGIN_TYPE.REFRESH,
            refreshToken = refreshToken,
            clientId = FID.config.clientId,
            scope = FID.config.scope
        ).also { authentication ->
            FIDPreferences.authentication = authentication
        }
    }

    private fun validRefreshToken(rfToken: String?) {
        if (rfToken.isNullOrEmpty()) {
            throw Exception(getAppString(R.string.empty_refresh_token))
        }
    }
}
