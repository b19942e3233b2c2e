/*
 * Gson model for the reply to a resolve request, carrying a code, a description and an extend
 * string.
 */
package ai.soldavik.fid.data.source.model.support

import ai.soldavik.fid.data.source.BaseApiResponse

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class ErrorResolveResponse(
    @SerializedName("responseCode")
    @Expose
    val code: Int? = null,

    @SerializedName("description")
    @Expose
    val description: String? = null,

    @SerializedName("extend")
    @Expose
    val extend: String? = null,
): BaseApiResponse() {

    /**
     * Any non-negative code, including 0, counts as success, and a null or negative code fails.
     */
    override fun isSuccessful(): Boolean {
        return code != null && code >= 0
    }

}
