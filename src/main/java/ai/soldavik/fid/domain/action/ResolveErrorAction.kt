/*
 * Marks a game error resolved, then reloads it for the configured game code and returns it.
 */
package ai.soldavik.fid.domain.action

import ai.soldavik.fid.FID
import ai.soldavik.fid.base.BaseAction
import ai.soldavik.fid.domain.RepoFactory
import ai.soldavik.fid.domain.model.support.GameError

class ResolveErrorAction : BaseAction<ResolveErrorAction.ResolveErrorRV, GameError>() {
    override suspend fun execute(requestValue: ResolveErrorRV): GameError {
        val supportRepo = RepoFactory.getSupportRepo()
        supportRepo.resolveError(requestValue.id ?: "")
        val gameError = supportRepo.getGameErrorById(requestValue.id ?: "", FID.config.gameCode)
        val errorType = supportRepo.getGameErrorType()
        // Replaces the partial type info with the matching entry from the full type list; if no
        // type matches, typeInfo becomes null.
        gameError.typeInfo = errorType.firstOrNull { it.type == gameError.typeInfo?.type }
        return gameError
    }

    class ResolveErrorRV(val id: String?) : RequestValue
}
