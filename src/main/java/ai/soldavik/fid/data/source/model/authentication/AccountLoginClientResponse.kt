/*
 * Login reply that reports its outcome through a numeric responseCode rather than an error list.
 */
package ai.soldavik.fid.data.source.model.authentication

import ai.soldavik.fid.data.source.BaseApiResponse
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class AccountLoginClientResponse : BaseApiResponse() {
    @SerializedName(value = "description")
    @Expose
    var description: String? = null

    @SerializedName(value = "extend")
    @Expose
    var extend: String? = null

    @SerializedName(value = "responseCode")
    @Expose
    var responseCode: Int? = null

    /**
     * Only a code of exactly 1 counts as success; null or any other number, such as 0, is a
     * failure.
     */
    override fun isSuccessful(): Boolean {
        return responseCode == 1
    }
}
