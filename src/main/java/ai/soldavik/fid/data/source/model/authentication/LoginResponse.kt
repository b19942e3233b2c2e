/*
 * Gson-mapped body of a login reply. On success it carries the token fields, and on failure it
 * carries the error fields. Every field defaults to null, so any key missing from the JSON stays
 * null.
 */
package ai.soldavik.fid.data.source.model.authentication

import ai.soldavik.fid.data.source.BaseApiResponse
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class LoginResponse(
    @Expose
    @SerializedName("id_token")
    var idToken: String? = null,
    @Expose
    @SerializedName("access_token")
    var accessToken: String? = null,
    @Expose
    @SerializedName("expires_in")
    var expiresIn: Int? = null,
    @Expose
    @SerializedName("refresh_token")
    var refreshToken: String? = null,
    @Expose
    @SerializedName("scope")
    var scope: String? = null,
    @Expose
    @SerializedName("token_type")
    var tokenType: String? = null,
    @Expose
    @SerializedName("error")
    var error: String? = null,
    @Expose
    @SerializedName("error_description")
    var errorDescription: String? = null
) : BaseApiResponse() {

    override fun isSuccessful(): Boolean {
        // Success is judged only by the absence of error text. A reply with no tokens, such as an
        // empty JSON object, still counts as successful.
        return error.isNullOrBlank() && errorDescription.isNullOrBlank()
    }
}
