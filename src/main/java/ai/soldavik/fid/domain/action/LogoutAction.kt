/*
 * Logs the user out through the authentication repository, wipes the stored authentication and
 * profile, and returns true whenever it finishes normally. An unauthorized error runs
 * RefreshTokenAction and then retries the logout with the new token. Any other APIException only
 * clears the local state.
 */
package ai.soldavik.fid.domain.action

import ai.soldavik.fid.FIDPreferences
import ai.soldavik.fid.base.BaseAction
import ai.soldavik.fid.base.BaseAction.VoidRequest
import ai.soldavik.fid.common.onException
import ai.soldavik.fid.common.onSuccess
import ai.soldavik.fid.domain.APIException
import ai.soldavik.fid.domain.RepoFactory

class LogoutAction :
    BaseAction<VoidRequest, Boolean>() {
    override suspend fun execute(requestValue: VoidRequest): Boolean {
        val authenRepo = RepoFactory.getAuthenticationRepo()
        return try {
            authenRepo.logout()
            clearPreference()
            true
        } catch (ex: APIException) {
            // If the refresh fails, its error is thrown again, so the action fails and the stored
            // preferences are not cleared. An exception from the retried logout also propagates.
            if (ex.code == APIException.UNAUTHORIZED_ERROR) {
                // Token expired: refresh it, then retry the logout
                RefreshTokenAction().invoke(VoidRequest()).onException { error -> throw error }
                    .onSuccess {
                        FIDPreferences.authentication = it
                        authenRepo.logout()
                        clearPreference()
                    }
            } else {
                clearPreference()
            }
            true
        }
    }

    private fun clearPreference() {
        FIDPreferences.authentication = null
        FIDPreferences.profile = null
    }
}
