/*
 * Models one entry of a chat log read from JSON. Every field is nullable and defaults to null when
 * left out of the constructor call.
 */
package ai.soldavik.fid.data.source.model.support

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class SupportChatData(

    @field:Expose @field:SerializedName("stt") val index: Int? = null,

    @field:Expose @field:SerializedName("chatLogID") val id: Long? = null,

    @field:Expose @field:SerializedName("logID_Support") val errorId: Long? = null,

    @field:Expose @field:SerializedName("chatType") val type: Int? = null,

    @field:Expose @field:SerializedName("chatDetail") val detail: String? = null,

    @field:Expose @field:SerializedName("mediaLink") val imageUri: String? = null,

    @field:Expose @field:SerializedName("createdTime") val createdDate: String? = null
)
