/*
 * Result of an image upload. It has the same code, description and extend fields and the same
 * success rule as SendErrorReplyResponse.
 */
package ai.soldavik.fid.data.source.model.support

import ai.soldavik.fid.data.source.BaseApiResponse
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * Unlike SendErrorReplyResponse, the constructor has no defaults, so callers must pass every
 * value, even when it is null.
 */
data class UploadImageResponse(
    @field:Expose @field:SerializedName("responseCode") val code: Int?,

    @field:Expose @field:SerializedName("description") val description: String?,

    @field:Expose @field:SerializedName("extend") val extend: String?
) : BaseApiResponse() {
    /**
     * For example, a code of 0 succeeds, while a code of -1 or a missing code fails.
     */
    override fun isSuccessful(): Boolean {
        return code != null && code >= 0
    }
}
