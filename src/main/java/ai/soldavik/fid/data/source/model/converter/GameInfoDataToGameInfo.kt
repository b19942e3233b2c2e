/*
 * Converts GameInfoData to GameInfo with a Mapper that has no custom rules, so the result rests
 * wholly on Mapper's default mapping.
 */
package ai.soldavik.fid.data.source.model.converter

import ai.soldavik.fid.base.converter.IConverter
import ai.soldavik.fid.base.converter.Mapper
import ai.soldavik.fid.data.source.model.game.GameInfoData
import ai.soldavik.fid.domain.model.support.GameInfo

class GameInfoDataToGameInfo : IConverter<GameInfoData, GameInfo> {
    override fun convert(source: GameInfoData): GameInfo {
        // A fresh Mapper is built and invoked on each call.
        return Mapper(GameInfoData::class, GameInfo::class)(source)
    }
}
