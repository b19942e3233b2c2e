/*
 * Gson-mapped body of a registration reply, holding either the created account under "data" or a
 * list of errors.
 */
package ai.soldavik.fid.data.source.model.authentication

import ai.soldavik.fid.data.source.BaseApiResponse
import ai.soldavik.fid.data.source.model.ErrorData
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class RegisterResponse(
    @Expose
    @SerializedName("data")
    var accountData: AccountData? = null,
    @Expose
    @SerializedName("errors")
    var errorList: List<ErrorData>? = null
) : BaseApiResponse() {
    override fun isSuccessful(): Boolean {
        // Success depends only on "data" being present; errorList is never checked, so a reply
        // with both set still counts as successful.
        return accountData != null
    }
}
