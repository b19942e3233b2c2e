/*
 * Changes the user's password, then logs out and wipes locally stored credentials. Each server
 * call runs in a loop of at most LIMIT_REQUEST attempts. An APIException with code 401 refreshes
 * the token, saves it to FIDPreferences.authentication and retries. Any other error on the
 * password change is rethrown. Any other error on logout just ends the logout loop. Stored
 * authentication and profile are cleared whether or not the change or logout succeeded, unless an
 * exception escapes first.
 */
package ai.soldavik.fid.domain.action

import ai.soldavik.fid.FIDPreferences
import ai.soldavik.fid.base.BaseAction
import ai.soldavik.fid.common.onException
import ai.soldavik.fid.common.onSuccess
import ai.soldavik.fid.domain.APIException
import ai.soldavik.fid.domain.RepoFactory
import java.net.HttpURLConnection

class ChangePasswordAction : BaseAction<ChangePasswordAction.ChangePasswordRV, Boolean>() {
    override suspend fun execute(requestValue: ChangePasswordRV): Boolean {
        var changePasswordResult = false

        val authenticationRepo = RepoFactory.getAuthenticationRepo()

        var changePasswordAttempt = 0
        // For example, attempt 1 gets a 401, the token is refreshed, and attempt 2 returns true,
        // so the loop stops. Three straight 401s end the loop with false, and execution moves on
        // to logout.
        while (!changePasswordResult && changePasswordAttempt < LIMIT_REQUEST) {
            changePasswordAttempt++
            try {
                changePasswordResult = authenticationRepo.changePassword(
                    requestValue.password,
                    requestValue.oldPassword
                )
            } catch (e: APIException) {
                when (e.code) {
                    HttpURLConnection.HTTP_UNAUTHORIZED -> {
                        RefreshTokenAction().invoke(VoidRequest())
                            .onException {
                                // The lambda rethrows a failed refresh, aborting the whole action
                                // before logout or clearing.
                                throw it
                            }
                            .onSuccess {
                                FIDPreferences.authentication = it
                            }
                    }
                    else -> {
                        throw e
                    }
                }
            }
        }

        // Logout uses the same retry-on-401 pattern with its own counter, so it gets a full three
        // attempts.
        var logOutResult = false
        var logOutCount = 0
        while (!logOutResult && logOutCount < LIMIT_REQUEST) {
            logOutCount++
            try {
                logOutResult = authenticationRepo.logout()
            } catch (e: APIException) {
                when (e.code) {
                    HttpURLConnection.HTTP_UNAUTHORIZED -> {
                        RefreshTokenAction().invoke(VoidRequest())
                            .onException {
                                throw it
                            }
                            .onSuccess {
                                FIDPreferences.authentication = it
                            }
                    }
                    else -> {
                        // Non-401 logout errors are swallowed so that local credentials still get
                        // cleared below.
                        break
                    }
                }
            }
        }

        // Runs after both loops, so the session is dropped even when changePasswordResult is
        // false.
        clearPreference()

        return changePasswordResult
    }

    private fun clearPreference() {
        FIDPreferences.authentication = null
        FIDPreferences.profile = null
    }

    class ChangePasswordRV(val password: String, val oldPassword: String) : RequestValue

    companion object {
        private const val LIMIT_REQUEST = 3
    }

}
