/*
 * Gson-mapped error entry with a code and a message, both left null when the JSON omits them.
 */
package ai.soldavik.fid.data.source.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class ErrorData(
    @SerializedName(value = "code") @Expose var code: String? = null,
    @SerializedName(value = "message") @Expose var message: String? = null
)
