/*
 * Wraps a page of error log entries and the total row count for a list request.
 */
package ai.soldavik.fid.data.source.model.game

import ai.soldavik.fid.data.source.BaseApiResponse
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class GameErrorListResponse(
    @field:[Expose SerializedName("lData")] val errorList: List<GameErrorData>?,
    @field:[Expose SerializedName("totalRow")] val total: Int?
) : BaseApiResponse() {

    /**
     * An empty list still counts as success.
     */
    override fun isSuccessful(): Boolean {
        return errorList != null
    }

}
