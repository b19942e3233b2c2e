/*
 * Carries the optional game code and server for a character request, written under the annotated
 * JSON keys.
 */
package ai.soldavik.fid.data.source.model.game

import ai.soldavik.fid.data.source.BaseApiRequest
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class GameCharacterRequest(
    @field:[Expose SerializedName("gameCode")] val gameCode: String? = null,
    @field:[Expose SerializedName("gameServer")] val gameServer: String? = null,
) : BaseApiRequest()
