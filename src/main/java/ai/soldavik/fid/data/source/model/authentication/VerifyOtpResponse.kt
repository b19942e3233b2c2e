/*
 * Gson-mapped reply to OTP verification, where "data" is a boolean verdict rather than an object.
 */
package ai.soldavik.fid.data.source.model.authentication

import ai.soldavik.fid.data.source.BaseApiResponse
import ai.soldavik.fid.data.source.model.ErrorData
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class VerifyOtpResponse : BaseApiResponse() {

    @Expose
    @SerializedName("errors")
    var errorList: List<ErrorData>? = null

    @Expose
    @SerializedName("data")
    var isVerified: Boolean? = null

    override fun isSuccessful(): Boolean {
        // Only an explicit true passes; false or a missing flag (null) is a failure whatever
        // errorList holds.
        return isVerified == true
    }
}
