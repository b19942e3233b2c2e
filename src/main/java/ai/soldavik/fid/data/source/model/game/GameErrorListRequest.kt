/*
 * Holds optional filters and paging for an error log list request, serialized under the annotated
 * keys.
 */
package ai.soldavik.fid.data.source.model.game

import ai.soldavik.fid.data.source.BaseApiRequest
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class GameErrorListRequest(
    @field:[Expose SerializedName("logId")] val id: Long? = null,
    @field:[Expose SerializedName("gameCode")] val code: String? = null,
    @field:[Expose SerializedName("status")] val status: Int? = null,
    @field:[Expose SerializedName("page")] val page: Int? = null,
    @field:[Expose SerializedName("pageSize")] val limit: Int? = null,
) : BaseApiRequest()
