/*
 * Converts GameErrorTypeData to GameErrorTypeInfo with a Mapper that has one custom rule, for the
 * status field.
 */
package ai.soldavik.fid.data.source.model.converter

import ai.soldavik.fid.base.converter.IConverter
import ai.soldavik.fid.base.converter.Mapper
import ai.soldavik.fid.data.source.model.support.GameErrorTypeData
import ai.soldavik.fid.domain.model.support.GameErrorTypeInfo

class GameErrorTypeDataToGameErrorType : IConverter<GameErrorTypeData, GameErrorTypeInfo> {
    override fun convert(source: GameErrorTypeData): GameErrorTypeInfo {
        val mapper = Mapper(
            GameErrorTypeData::class,
            GameErrorTypeInfo::class
        )

        // The integer status is turned into the STATUS enum through getByValue. Unknown codes are
        // handled by that method, not here.
        mapper.addFieldMapper(GameErrorTypeInfo::status) { value: Int ->
            GameErrorTypeInfo.STATUS.getByValue(
                value
            )
        }
        return mapper(source)
    }
}
