/*
 * Gson-mapped reply whose outcome depends only on its error list, not on any data payload.
 */
package ai.soldavik.fid.data.source.model.authentication

import ai.soldavik.fid.data.source.BaseApiResponse
import ai.soldavik.fid.data.source.model.ErrorData
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class AccountCompleteResponse : BaseApiResponse() {

    @SerializedName(value = "errors")
    @Expose
    var errorList: List<ErrorData>? = null

    /**
     * A null list and an empty list both count as success, while a single entry makes it a
     * failure.
     */
    override fun isSuccessful(): Boolean {
        return errorList.isNullOrEmpty()
    }
}
