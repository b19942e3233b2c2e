/*
 * Converts GameCharacterData into GameCharacter with a Mapper that has no custom field or name
 * mappings.
 */
package ai.soldavik.fid.data.source.model.converter

import ai.soldavik.fid.base.converter.IConverter
import ai.soldavik.fid.base.converter.Mapper
import ai.soldavik.fid.data.source.model.game.GameCharacterData
import ai.soldavik.fid.domain.model.support.GameCharacter

class GameCharacterDataToGameCharacter : IConverter<GameCharacterData, GameCharacter> {

    override fun convert(source: GameCharacterData): GameCharacter {
        // A new Mapper is created on each call and applied to the source right away.
        return Mapper(GameCharacterData::class, GameCharacter::class).invoke(source)
    }
}
