/*
 * Records the account's client login through the authentication repository and returns its Boolean
 * result.
 */
package ai.soldavik.fid.domain.action

import ai.soldavik.fid.base.BaseAction
import ai.soldavik.fid.domain.RepoFactory

class LogAccountLoginClientAction : BaseAction<BaseAction.VoidRequest, Boolean>() {
    override suspend fun execute(requestValue: VoidRequest): Boolean {
        return RepoFactory.getAuthenticationRepo().logAccountLoginClient()
    }
}
