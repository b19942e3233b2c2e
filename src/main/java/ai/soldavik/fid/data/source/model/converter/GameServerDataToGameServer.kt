/*
 * Converts GameServerData to GameServer with a Mapper whose only custom rule renames one property.
 */
package ai.soldavik.fid.data.source.model.converter

import ai.soldavik.fid.base.converter.IConverter
import ai.soldavik.fid.base.converter.Mapper
import ai.soldavik.fid.data.source.model.game.GameServerData
import ai.soldavik.fid.domain.model.support.GameServer

class GameServerDataToGameServer : IConverter<GameServerData, GameServer> {
    override fun convert(source: GameServerData): GameServer {
        val mapper = Mapper(
            GameServerData::class,
            GameServer::class
        )
        // GameServer.name is read from the source's gameServer property, because the two classes
        // name that value differently.
        mapper.addNameMapper(GameServer::name) { GameServerData::gameServer }
        return mapper(source)
    }
}
