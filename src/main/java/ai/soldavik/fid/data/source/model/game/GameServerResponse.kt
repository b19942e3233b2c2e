/*
 * Carries the server list from a game-server response, with GameServerData entries read from
 * lData.
 */
package ai.soldavik.fid.data.source.model.game

import ai.soldavik.fid.data.source.BaseApiResponse

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class GameServerResponse(
    /** List of game servers. */
    @Expose
    @SerializedName("lData")
    val serverList: List<GameServerData>?,

    /** Number of items in list. */
    @Expose
    @SerializedName("totalRow")
    val total: Int?
) : BaseApiResponse() {
    /** @suppress */
    override fun isSuccessful(): Boolean {
        // Only a missing lData fails; an empty list passes, and total is never consulted.
        return serverList != null
    }
}
