/*
 * Gson model for one error-type entry: an index read from stt, a type code, a name and a status,
 * all nullable with no defaults.
 */
package ai.soldavik.fid.data.source.model.support

import ai.soldavik.fid.data.source.BaseApiResponse

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class GameErrorTypeData(
    @Expose
    @SerializedName("stt")
    val index: Int?,
    @Expose
    @SerializedName("errorType")
    val type: Int?,
    @Expose
    @SerializedName("errorTypeName")
    val name: String?,
    @Expose
    @SerializedName("status")
    val status: Int?,
) : BaseApiResponse()
