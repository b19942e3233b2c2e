/*
 * Reply that carries only an error list and no data payload.
 */
package ai.soldavik.fid.data.source.model.authentication

import ai.soldavik.fid.data.source.BaseApiResponse
import ai.soldavik.fid.data.source.model.ErrorData
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class ForgotPasswordResponse : BaseApiResponse() {
    @SerializedName(value = "errors")
    @Expose
    var errorList: List<ErrorData>? = null

    /**
     * Succeeds when errors is absent or an empty array; any entry in it makes the reply fail.
     */
    override fun isSuccessful() = errorList.isNullOrEmpty()
}
