/*
 * Request body that names the game whose servers are wanted.
 */
package ai.soldavik.fid.data.source.model.game

import ai.soldavik.fid.data.source.BaseApiRequest

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class GameServerRequest(
    gameCode: String
) : BaseApiRequest() {
    /**
     * The non-null constructor argument is stored in a nullable property sent as gameCode.
     */
    @Expose
    @SerializedName("gameCode")
    val gameCode: String? = gameCode
}
