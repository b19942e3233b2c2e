/*
 * Gson-mapped reply to a phone-number update, returning the account under "data" or a list of
 * errors.
 */
package ai.soldavik.fid.data.source.model.authentication

import ai.soldavik.fid.data.source.BaseApiResponse
import ai.soldavik.fid.data.source.model.ErrorData
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class UpdatePhoneResponse : BaseApiResponse() {
    @Expose
    @SerializedName("data")
    var accountData: AccountData? = null

    @Expose
    @SerializedName("errors")
    var errorList: List<ErrorData>? = null


    override fun isSuccessful(): Boolean {
        // Success means only that account data arrived; errorList is not checked, so a reply
        // carrying both still counts as successful.
        return accountData != null
    }
}
