/*
 * Fetches game info, servers and characters for a game code through SupportService. Each method
 * builds a request object, runs the call with invokeFunzyService and invokeApi, and converts the
 * response data into domain models inside the invokeApi lambda. getInfo picks one matching entry
 * from a returned list. The two list methods convert every item with a ListConverter that wraps
 * the item converter.
 */
package ai.soldavik.fid.data.repo

import ai.soldavik.fid.base.BaseRepo
import ai.soldavik.fid.base.converter.ListConverter
import ai.soldavik.fid.data.source.invokeApi
import ai.soldavik.fid.data.source.invokeFunzyService
import ai.soldavik.fid.data.source.model.converter.GameCharacterDataToGameCharacter
import ai.soldavik.fid.data.source.model.converter.GameInfoDataToGameInfo
import ai.soldavik.fid.data.source.model.converter.GameServerDataToGameServer
import ai.soldavik.fid.data.source.model.game.GameCharacterRequest
import ai.soldavik.fid.data.source.model.game.GameInfoRequest
import ai.soldavik.fid.data.source.model.game.GameServerRequest
import ai.soldavik.fid.data.source.service.SupportService
import ai.soldavik.fid.domain.APIException
import ai.soldavik.fid.domain.model.support.GameCharacter
import ai.soldavik.fid.domain.model.support.GameInfo
import ai.soldavik.fid.domain.model.support.GameServer

class GameRepoImpl : BaseRepo(), IGameRepo {
    /**
     * The match ignores case, so gameCode "abc" selects an entry coded "ABC". A null infoList, or
     * no matching entry, throws APIException with NOT_FOUND_ERROR.
     */
    override fun getInfo(gameCode: String): GameInfo =
        invokeFunzyService(SupportService::class.java)
            .getGameInfo(GameInfoRequest(code = gameCode))
            .invokeApi { _, response ->
                val data = response.infoList?.find { it.code.equals(gameCode, true) }
                    ?: throw APIException(
                        APIException.NOT_FOUND_ERROR,
                    )
                GameInfoDataToGameInfo().convert(data)
            }

    /**
     * A null serverList in the response throws NullPointerException at the !! instead of producing
     * an empty list.
     */
    override fun getGameServer(gameCode: String): List<GameServer> =
        invokeFunzyService(SupportService::class.java)
            .getGameServer(GameServerRequest(gameCode = gameCode))
            .invokeApi { _, response ->
                ListConverter(GameServerDataToGameServer()).convert(response.serverList!!)
            }

    /**
     * gameServer may be null and is passed into the request unchanged. A null characterList throws
     * at the !!.
     */
    override fun getGameCharacter(gameCode: String, gameServer: String?): List<GameCharacter> =
        invokeFunzyService(SupportService::class.java)
            .getGameCharacter(GameCharacterRequest(gameCode = gameCode, gameServer = gameServer))
            .invokeApi { _, response ->
                ListConverter(GameCharacterDataToGameCharacter()).convert(response.characterList!!)
            }
}
