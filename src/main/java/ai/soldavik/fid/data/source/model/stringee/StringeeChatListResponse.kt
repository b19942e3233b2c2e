/*
 * Paged chat list response: the rows sit inside data, totalCount is kept as a string, and the r
 * key maps to code.
 */
package ai.soldavik.fid.data.source.model.stringee

import ai.soldavik.fid.data.source.BaseApiResponse
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class StringeeChatListResponse : BaseApiResponse() {
    @Expose
    @SerializedName("data")
    var data: StringeeChatListData? = null

    @Expose
    @SerializedName("totalCount")
    var totalCount: String? = null

    @Expose
    @SerializedName("totalPage")
    var totalPage: Int? = null

    @Expose
    @SerializedName("r")
    var code: Int? = null

    /**
     * Success depends only on the rows list being present, so an empty list passes. The r code and
     * the page counts are not checked.
     */
    override fun isSuccessful(): Boolean = data?.rowList != null
}
