/*
 * Fetches the list of game error types from the support repository without any request input and
 * returns it unchanged, catching nothing.
 */
package ai.soldavik.fid.domain.action

import ai.soldavik.fid.base.BaseAction
import ai.soldavik.fid.base.BaseAction.VoidRequest
import ai.soldavik.fid.domain.RepoFactory
import ai.soldavik.fid.domain.model.support.GameErrorTypeInfo

class GetErrorTypeInfoAction : BaseAction<VoidRequest, List<GameErrorTypeInfo>>() {

    override suspend fun execute(requestValue: VoidRequest): List<GameErrorTypeInfo> {
        return RepoFactory.getSupportRepo().getGameErrorType()
    }

}
