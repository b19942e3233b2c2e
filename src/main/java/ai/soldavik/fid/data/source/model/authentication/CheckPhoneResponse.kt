/*
 * Reply to a phone lookup that maps the JSON data key to isPhoneExist.
 */
package ai.soldavik.fid.data.source.model.authentication

import ai.soldavik.fid.data.source.BaseApiResponse
import ai.soldavik.fid.data.source.model.ErrorData
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class CheckPhoneResponse : BaseApiResponse() {
    @SerializedName(value = "errors")
    @Expose
    var errorList: List<ErrorData>? = null

    @SerializedName(value = "data")
    @Expose
    var isPhoneExist: Boolean? = null

    /**
     * Success means the phone exists: errorList must be null and isPhoneExist must be true. An
     * unknown phone therefore reads as unsuccessful even when no errors are returned.
     */
    override fun isSuccessful() = (errorList == null && isPhoneExist == true)

}
