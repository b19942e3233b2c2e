/*
 * Wraps the character list and the total row count decoded from a response.
 */
package ai.soldavik.fid.data.source.model.game

import ai.soldavik.fid.data.source.BaseApiResponse
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class GameCharacterResponse(
    @field:[Expose SerializedName("lData")] val characterList: List<GameCharacterData>?,
    @field:[Expose SerializedName("totalRow")] val total: Int?
) : BaseApiResponse() {

    /**
     * Success needs only a present list: an empty list passes, and total is not checked.
     */
    override fun isSuccessful(): Boolean {
        return characterList != null
    }

}
