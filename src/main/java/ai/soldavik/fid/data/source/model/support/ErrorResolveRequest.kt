/*
 * Request body naming one log entry, where the Kotlin id is sent under the JSON key logId.
 */
package ai.soldavik.fid.data.source.model.support

import ai.soldavik.fid.data.source.BaseApiRequest

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class ErrorResolveRequest(
    @SerializedName("logId")
    @Expose
    val id: Long,
): BaseApiRequest()
