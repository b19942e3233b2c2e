/*
 * Gson model of a chat reply result. Success needs field r to be exactly 0, so a missing r leaves
 * code null and counts as a failure.
 */
package ai.soldavik.fid.data.source.model.stringee

import ai.soldavik.fid.data.source.BaseApiResponse
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class StringeeChatReplyResponse : BaseApiResponse() {

    @Expose
    @SerializedName("r")
    val code: Int? = null

    @Expose
    @SerializedName("msg")
    val message: String? = null

    override fun isSuccessful(): Boolean {
        return code == 0
    }
}
