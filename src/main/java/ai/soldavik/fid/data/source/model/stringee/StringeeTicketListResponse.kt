/*
 * Gson model for a ticket list reply, judged as a whole by isSuccessful.
 */
package ai.soldavik.fid.data.source.model.stringee

import ai.soldavik.fid.data.source.BaseApiResponse

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class StringeeTicketListResponse : BaseApiResponse() {

    @Expose
    @SerializedName("r")
    var code: Int? = null

    @Expose
    @SerializedName("msg")
    var msg: String? = null

    @Expose
    @SerializedName("data")
    var data: StringeeTicketListData? = null

    /**
     * True only when code is 0 and data holds a non-null row list, so a missing data object fails
     * even with code 0.
     */
    override fun isSuccessful(): Boolean {
        return code == 0 && data?.rowDataList != null
    }

}
