/*
 * Gson-mapped reply to an OTP request, whose "data" key holds a boolean flag rather than an
 * object.
 */
package ai.soldavik.fid.data.source.model.authentication

import ai.soldavik.fid.data.source.BaseApiResponse
import ai.soldavik.fid.data.source.model.ErrorData
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class RequestOtpResponse : BaseApiResponse() {

    @Expose
    @SerializedName("errors")
    var errorList: List<ErrorData>? = null

    @Expose
    @SerializedName("data")
    var isRequestSuccess: Boolean? = null

    override fun isSuccessful(): Boolean {
        // Comparing with true makes a null flag, as when "data" is absent, count as failure;
        // errorList is not consulted.
        return isRequestSuccess == true
    }
}
