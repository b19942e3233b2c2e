/*
 * Gson model of a retention check response, holding a total row count and a list of per-day
 * entries read from JSON.
 */
package ai.soldavik.fid.data.source.model.checking

import ai.soldavik.fid.data.source.BaseApiResponse

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class CheckingRetentionResponse : BaseApiResponse() {

    @SerializedName("totalRow")
    @Expose
    var totalRow: Int? = null

    @SerializedName("lData")
    @Expose
    var lData: MutableList<RetentionDayData>? = null
}
