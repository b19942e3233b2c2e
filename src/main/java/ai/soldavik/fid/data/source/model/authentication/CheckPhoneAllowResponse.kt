/*
 * Reply to a phone permission check that maps the JSON data key to isAllow.
 */
package ai.soldavik.fid.data.source.model.authentication

import ai.soldavik.fid.data.source.BaseApiResponse
import ai.soldavik.fid.data.source.model.ErrorData
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class CheckPhoneAllowResponse : BaseApiResponse() {
    @SerializedName(value = "errors")
    @Expose
    var errorList: List<ErrorData>? = null

    @SerializedName(value = "data")
    @Expose
    var isAllow: Boolean? = null

    /**
     * Success needs both a null errorList and data equal to true. An errors array that is present
     * but empty, or a null data value, yields false.
     */
    override fun isSuccessful() = (errorList == null && isAllow == true)
}
