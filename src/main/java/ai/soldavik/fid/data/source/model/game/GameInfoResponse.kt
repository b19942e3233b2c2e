/*
 * Wraps the GameInfoData list returned for a game-information request, together with the row count
 * the server reports.
 */
package ai.soldavik.fid.data.source.model.game

import ai.soldavik.fid.data.source.BaseApiResponse

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class GameInfoResponse(
    /** List of game informations. */
    @Expose
    @SerializedName("lData")
    val infoList: List<GameInfoData>? = null,

    /** Number of items in list. */
    @Expose
    @SerializedName("totalRow")
    val total: Int? = null
) : BaseApiResponse() {

    /** @suppress */
    override fun isSuccessful(): Boolean {
        // Only the presence of lData decides success: an empty list passes, a missing key fails,
        // and total is not checked.
        return infoList != null
    }
}
