/*
 * Response with a description and a responseCode. It does not override isSuccessful, so it keeps
 * whatever BaseApiResponse provides.
 */
package ai.soldavik.fid.data.source.model.logdata

import ai.soldavik.fid.data.source.BaseApiResponse
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class LogPlayerResponse(
    @Expose
    @SerializedName("description")
    var description: String?,

    @Expose
    @SerializedName("responseCode")
    var responseCode: Int?

) : BaseApiResponse()
