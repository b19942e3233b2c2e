/*
 * Response with a numeric result code, a description and an extend string. Only the code decides
 * success.
 */
package ai.soldavik.fid.data.source.model.kolfunzy

import ai.soldavik.fid.data.source.BaseApiResponse
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class KolFunzyResponse : BaseApiResponse() {
    @Expose
    @SerializedName("responseCode")
    val responseCode: Int? = null

    @Expose
    @SerializedName("description")
    val description: String? = null

    @Expose
    @SerializedName("extend")
    val extend: String? = null

    /**
     * Success needs responseCode to be exactly 1. A missing code, or any other value such as 0 or
     * 2, counts as failure.
     */
    override fun isSuccessful(): Boolean = responseCode != null && responseCode == 1
}
