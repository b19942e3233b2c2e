/*
 * Fetches the info for the game code set in FID.config and returns the repository's result
 * unchanged.
 */
package ai.soldavik.fid.domain.action

import ai.soldavik.fid.FID
import ai.soldavik.fid.base.BaseAction
import ai.soldavik.fid.domain.RepoFactory
import ai.soldavik.fid.domain.model.support.GameInfo

class GetGameInfoAction : BaseAction<BaseAction.VoidRequest, GameInfo>() {

    override suspend fun execute(requestValue: VoidRequest): GameInfo {
        return RepoFactory.gameRepo.getInfo(FID.config.gameCode)
    }
}
