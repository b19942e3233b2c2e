/*
 * Request body for replying to an error log. The required errorId maps to logId, and unlike the
 * other requests it does not extend BaseApiRequest.
 */
package ai.soldavik.fid.data.source.model.support

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class SendErrorReplyRequest(
    @Expose
    @SerializedName("logId")
    val errorId: Long,
    @Expose
    @SerializedName("chatDetail")
    val content: String? = null,
    @Expose
    @SerializedName("mediaLink")
    val imageUri: String? = null
)
