/*
 * Nested outcome of saving field values: a status flag, the returned values under res, and an r
 * code that CreateTicketResponse requires to be 0.
 */
package ai.soldavik.fid.data.source.model.stringee

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class StringeeFieldValueResultData {
    @Expose
    @SerializedName("status")
    var status: Boolean? = null

    @Expose
    @SerializedName("res")
    var resultList: List<StringeeFieldValueData>? = null

    @Expose
    @SerializedName("r")
    var code: Int? = null
}
