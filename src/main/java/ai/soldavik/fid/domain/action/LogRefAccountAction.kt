/*
 * Calls logRefAccount on the repository from getKolFunzyRepo and returns its Boolean result.
 */
package ai.soldavik.fid.domain.action

import ai.soldavik.fid.base.BaseAction
import ai.soldavik.fid.domain.RepoFactory

class LogRefAccountAction : BaseAction<BaseAction.VoidRequest, Boolean>() {

    override suspend fun execute(requestValue: VoidRequest): Boolean {
        return RepoFactory.getKolFunzyRepo().logRefAccount()
    }
}
