/*
 * Wraps one page of SupportChatData entries, read from lData, together with the totalRow count.
 */
package ai.soldavik.fid.data.source.model.support

import ai.soldavik.fid.data.source.BaseApiResponse
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class SupportChatListResponse(
    @field:Expose @field:SerializedName("lData") val supportChatList: List<SupportChatData>? = null,

    @field:Expose @field:SerializedName("totalRow") val total: Int? = null
) : BaseApiResponse() {
    /**
     * Success needs only the list to be present, so an empty list passes while total may still be
     * null.
     */
    override fun isSuccessful(): Boolean {
        return supportChatList != null
    }
}
