/*
 * Loads one page of game errors from the support repository, filtered by game code and an optional
 * status.
 */
package ai.soldavik.fid.domain.action

import ai.soldavik.fid.FID
import ai.soldavik.fid.base.BaseAction
import ai.soldavik.fid.domain.RepoFactory
import ai.soldavik.fid.domain.model.DataPage
import ai.soldavik.fid.domain.model.support.GameError

class GetErrorListAction : BaseAction<GetErrorListAction.GetErrorListRV, DataPage<GameError>>() {

    class GetErrorListRV : RequestValue {
        var gameCode: String? = null
        var status: GameError.STATUS? = null
        var page = 1
        var limit = 20
    }

    override suspend fun execute(requestValue: GetErrorListRV): DataPage<GameError> {
        // A null gameCode falls back to FID.config.gameCode; status may be passed as null, and
        // page and limit default to 1 and 20.
        return RepoFactory.getSupportRepo().getGameErrorList(requestValue.gameCode ?: FID.config.gameCode, requestValue.status, requestValue.page, requestValue.limit)
    }

}
