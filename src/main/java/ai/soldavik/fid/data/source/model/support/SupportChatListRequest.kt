/*
 * Request body asking for one page of chat entries for an errorId, which is sent under the key
 * logID together with page and limit.
 */
package ai.soldavik.fid.data.source.model.support

import ai.soldavik.fid.data.source.BaseApiRequest
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class SupportChatListRequest(

    @field:Expose @field:SerializedName("logID") val errorId: Long,

    @field:Expose @field:SerializedName("page") val page: Int,

    @field:Expose @field:SerializedName("limit") val limit: Int
) : BaseApiRequest()
