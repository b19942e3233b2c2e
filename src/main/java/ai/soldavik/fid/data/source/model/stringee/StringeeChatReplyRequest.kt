/*
 * Request body that adds a note to a ticket. Both values are non-null and fixed at construction.
 */
package ai.soldavik.fid.data.source.model.stringee

import ai.soldavik.fid.data.source.BaseApiRequest
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class StringeeChatReplyRequest(
    @Expose
    @SerializedName("note")
    val note: String,

    @Expose
    @SerializedName("ticket_id")
    val ticketId: String
) : BaseApiRequest()
