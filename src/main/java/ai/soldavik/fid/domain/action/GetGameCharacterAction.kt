/*
 * Looks up game characters on one named server through the game repository, always using
 * FID.config.gameCode as the game code.
 */
package ai.soldavik.fid.domain.action

import ai.soldavik.fid.FID
import ai.soldavik.fid.base.BaseAction
import ai.soldavik.fid.domain.RepoFactory
import ai.soldavik.fid.domain.model.support.GameCharacter

class GetGameCharacterAction : BaseAction<GetGameCharacterAction.GetGameCharacterRV, List<GameCharacter>>() {

    /**
     * serverName is the only input the caller supplies.
     */
    class GetGameCharacterRV(val serverName: String) : RequestValue

    override suspend fun execute(requestValue: GetGameCharacterRV): List<GameCharacter> {
        return RepoFactory.gameRepo.getGameCharacter(FID.config.gameCode, requestValue.serverName)
    }

}
