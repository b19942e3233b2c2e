/*
 * Reply to a password change that pairs an error list with a Boolean result.
 */
package ai.soldavik.fid.data.source.model.authentication

import ai.soldavik.fid.data.source.BaseApiResponse
import ai.soldavik.fid.data.source.model.ErrorData
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class ChangePasswordResponse : BaseApiResponse() {

    @SerializedName(value = "errors")
    @Expose
    var errorList: List<ErrorData>? = null

    /**
     * The JSON key data is read here as a Boolean.
     */
    @SerializedName(value = "data")
    @Expose
    var isRequestSuccess: Boolean? = null

    /**
     * Success is judged only from errorList, and isRequestSuccess is not consulted. A reply with
     * data false and no errors therefore still counts as successful.
     */
    override fun isSuccessful(): Boolean {
        return errorList.isNullOrEmpty()
    }
}
