/*
 * Fetches the user profile with up to three attempts. An UNAUTHORIZED APIException triggers a
 * token refresh, which is saved to FIDPreferences.authentication before the next attempt; any
 * other API error propagates. Three logging calls then run, and each swallows its own exceptions
 * so it cannot fail the result. The returned FIDUser pairs the profile with the stored
 * authentication.
 */
package ai.soldavik.fid.domain.action

import ai.soldavik.fid.FIDPreferences
import ai.soldavik.fid.base.BaseAction
import ai.soldavik.fid.base.BaseAction.VoidRequest
import ai.soldavik.fid.common.onException
import ai.soldavik.fid.common.onSuccess
import ai.soldavik.fid.domain.APIException
import ai.soldavik.fid.domain.RepoFactory
import ai.soldavik.fid.domain.model.userinfo.FIDProfile
import ai.soldavik.fid.domain.model.userinfo.FIDUser

class GetAccountAction : BaseAction<VoidRequest, FIDUser>() {

    companion object {
        private const val LIMIT_REQUEST = 3
    }

    override suspend fun execute(requestValue: VoidRequest): FIDUser {
        var profile: FIDProfile? = null
        var i = 0
        // Stops once a profile arrives or after LIMIT_REQUEST attempts; for example unauthorized,
        // refresh, then success takes 2 attempts.
        while (profile == null && i < LIMIT_REQUEST) {
            i++
            try {
                profile = RepoFactory.getAuthenticationRepo().getUserInfo()
            } catch (apiException: APIException) {
                if (apiException.code == APIException.UNAUTHORIZED_ERROR) {//token die -> refresh -> re-call get account
                    // A failed refresh is rethrown and ends execute.
                    RefreshTokenAction()(VoidRequest()).onException { throw it }.onSuccess { FIDPreferences.authentication = it }
                } else throw apiException
            }
        }
        // Kol
        try {
            RepoFactory.getKolFunzyRepo().logRefAccount()
        } catch (e: Exception) {
        }

        //Log Login
        try {
            RepoFactory.getAuthenticationRepo().logAccountLoginClient()
        } catch (e: Exception) {
        }

        // Log Retention
        try {
            CheckingRetentionAction()(VoidRequest()).onException { throw it }.onSuccess { }
        } catch (e: Exception) {
        }

        // profile stays null if all three attempts hit UNAUTHORIZED; authentication is read after
        // any refresh.
        return FIDUser().apply {
            this.profile = profile
            this.authentication = FIDPreferences.authentication
        }
    }

}
