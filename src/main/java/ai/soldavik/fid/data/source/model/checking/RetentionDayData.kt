/*
 * Gson model of one retention day, holding a day number and a boolean flag read from the rValue
 * key.
 */
package ai.soldavik.fid.data.source.model.checking

import ai.soldavik.fid.data.source.BaseApiResponse

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class RetentionDayData : BaseApiResponse() {

    @SerializedName("retentionDay")
    @Expose
    var retentionDay: Int? = null

    /**
     * The converter turns a null value here into false when it fills RetentionInfo.isValue.
     */
    @SerializedName("rValue")
    @Expose
    var rValue: Boolean? = null
}
