/*
 * Holds the server's reply after an error reply is sent. Success is judged from the numeric
 * responseCode alone.
 */
package ai.soldavik.fid.data.source.model.support

import ai.soldavik.fid.data.source.BaseApiResponse
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class SendErrorReplyResponse(
    @field:Expose @field:SerializedName("responseCode") val code: Int? = null,

    @field:Expose @field:SerializedName("description") val description: String? = null,

    @field:Expose @field:SerializedName("extend") val extend: String? = null
) : BaseApiResponse() {
    /**
     * Success needs a code that is present and zero or more, so a missing code or a negative one
     * such as -1 counts as failure.
     */
    override fun isSuccessful(): Boolean {
        return code != null && code >= 0
    }
}
