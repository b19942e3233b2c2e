/*
 * One page of tickets: rows plus totalCount and totalPages, both read as integers, with totalPages
 * stored in totalPage.
 */
package ai.soldavik.fid.data.source.model.stringee

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class StringeeTicketListData {
    @Expose
    @SerializedName("rows")
    var rowDataList: List<StringeeTicketListRowData>? = null

    @Expose
    @SerializedName("totalCount")
    var totalCount: Int? = null

    @Expose
    @SerializedName("totalPages")
    var totalPage: Int? = null
}
