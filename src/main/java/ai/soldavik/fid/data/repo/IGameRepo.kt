/*
 * Repository of game data keyed by game code: the game's info, its servers, and its characters,
 * where the server argument may be null.
 */
package ai.soldavik.fid.data.repo

import ai.soldavik.fid.base.IRepo
import ai.soldavik.fid.domain.model.support.GameCharacter
import ai.soldavik.fid.domain.model.support.GameInfo
import ai.soldavik.fid.domain.model.support.GameServer

interface IGameRepo : IRepo {
    fun getInfo(gameCode: String): GameInfo

    fun getGameServer(gameCode: String): List<GameServer>

    fun getGameCharacter(gameCode: String, gameServer: String?): List<GameCharacter>
}
