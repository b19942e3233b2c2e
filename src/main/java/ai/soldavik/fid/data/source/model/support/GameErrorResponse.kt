/*
 * Gson model for the reply to a game error report, with a code, a description and an extend
 * string.
 */
package ai.soldavik.fid.data.source.model.support

import ai.soldavik.fid.data.source.BaseApiResponse

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class GameErrorResponse (
    @SerializedName("responseCode")
    @Expose
    val code: Int? = null,

    @SerializedName("description")
    @Expose
    val description: String? = null,

    @SerializedName("extend")
    @Expose
    val extend: String? = null,
) : BaseApiResponse() {

    /**
     * Success means a present code of 0 or more, so null or negative codes fail.
     */
    override fun isSuccessful(): Boolean {
        return code != null && code >= 0
    }

}
