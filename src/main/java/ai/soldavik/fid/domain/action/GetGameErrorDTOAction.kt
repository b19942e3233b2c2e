/*
 * Builds a GameErrorDTO from the list of error types and the list of servers for the configured
 * game code, fetching both at the same time on the action's dispatcher.
 */
package ai.soldavik.fid.domain.action

import ai.soldavik.fid.FID
import ai.soldavik.fid.base.BaseAction
import ai.soldavik.fid.domain.RepoFactory
import ai.soldavik.fid.domain.model.GameErrorDTO
import ai.soldavik.fid.domain.model.support.GameErrorTypeInfo
import ai.soldavik.fid.domain.model.support.GameServer
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class GetGameErrorDTOAction : BaseAction<BaseAction.VoidRequest, GameErrorDTO>() {

    override suspend fun execute(requestValue: VoidRequest): GameErrorDTO {
        val supportRepository = RepoFactory.getSupportRepo()
        val gameRepository = RepoFactory.gameRepo
        val listTypeError = ArrayList<GameErrorTypeInfo>()
        val listGameServer = ArrayList<GameServer>()
        // withContext waits for both launched children, so both lists are full before the DTO is
        // built. Each list is written by one child only, and a failure in either child cancels the
        // other.
        withContext(dispatcher) {
            launch {
                listTypeError.addAll(supportRepository.getGameErrorType())
            }
            launch {
                listGameServer.addAll(
                    gameRepository.getGameServer(
                        gameCode = FID.config.gameCode
                    )
                )
            }
        }
        return GameErrorDTO().apply {
            errorTypeList = listTypeError
            serverList = listGameServer
        }
    }
}
