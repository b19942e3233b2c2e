/*
 * Wraps the rows array of a chat list, mapped to rowList, which is null when the key is absent.
 */
package ai.soldavik.fid.data.source.model.stringee

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class StringeeChatListData {
    @Expose
    @SerializedName("rows")
    var rowList: List<StringeeChatRowData>? = null
}
