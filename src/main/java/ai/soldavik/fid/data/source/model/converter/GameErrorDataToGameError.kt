/*
 * Converts a GameErrorData record into a domain GameError. It first builds a Mapper with per-field
 * rules for id, dateInfo, status and imageUriList. It then runs the Mapper and sets typeInfo and
 * serial by hand on the result. A new Mapper is configured on every convert call, so no rules
 * carry over between calls.
 */
package ai.soldavik.fid.data.source.model.converter

import ai.soldavik.fid.base.converter.IConverter
import ai.soldavik.fid.base.converter.Mapper
import ai.soldavik.fid.data.source.model.game.GameErrorData
import ai.soldavik.fid.domain.model.DateInfo
import ai.soldavik.fid.domain.model.support.GameError
import ai.soldavik.fid.domain.model.support.GameErrorTypeInfo

/**
 * Convert GameErrorData model to domain model
 */
class GameErrorDataToGameError : IConverter<GameErrorData, GameError> {
    override fun convert(source: GameErrorData): GameError {
        val mapper = Mapper(
            GameErrorData::class,
            GameError::class
        )
        // A Long id becomes its String form, and a null id stays null.
        mapper.addFieldMapper(GameError::id) { value: Long? ->
            value?.toString()
        }
        // dateInfo is filled by a nested Mapper that reads from the same GameErrorData source into
        // a DateInfo.
        mapper.addFieldMapper(
            GameError::dateInfo,
            Mapper(
                GameErrorData::class,
                DateInfo::class
            )
        )
        // A null status falls back to CREATED, and other codes go through getValueOfStatus, so 1
        // gives PROCESSING and 7 gives DONE.
        mapper.addFieldMapper(GameError::status) { value: Int? ->
            value?.let { getValueOfStatus(it) } ?: GameError.STATUS.CREATED
        }
        // imageUriList reads requestImage, and the rule below turns a null or empty string into an
        // empty list, "a;b" into ["a", "b"] and "a;" into ["a", ""].
        mapper.addNameMapper(GameError::imageUriList) { GameErrorData::requestImage }
        // requestImage holds the image URIs separated by ';'
        mapper.addFieldMapper(GameError::imageUriList) { value: String? ->
            if (value.isNullOrEmpty()) emptyList()
            else value.split(";")
        }
        val gameError = mapper(source)
        // typeInfo is set after the mapping, so it replaces whatever the mapper left there, and a
        // null errorType becomes -1.
        gameError.typeInfo = GameErrorTypeInfo().apply {
            name = source.errorTypeName
            type = source.errorType ?: -1
        }
        // serial keeps the raw numeric id, or -1 when the id is null, while id holds its string
        // form.
        gameError.serial = source.id ?: -1L
        return gameError
    }

    /**
     * Any code other than 0 or 1, including negative ones, maps to DONE.
     */
    private fun getValueOfStatus(value: Int): GameError.STATUS {
        return when (value) {
            0 -> GameError.STATUS.CREATED
            1 -> GameError.STATUS.PROCESSING
            else -> GameError.STATUS.DONE
        }
    }
}
