/*
 * Request body for reporting a game error. Every field is optional, and several Kotlin names
 * differ from their JSON keys, such as server to gameServer and detail to requestDetail.
 */
package ai.soldavik.fid.data.source.model.support

import ai.soldavik.fid.data.source.BaseApiRequest

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * errorType and osType go out as integers and image as one string, while the ticket row returns
 * the matching custom fields as string lists.
 */
data class GameErrorRequest(
    @Expose
    @SerializedName("gameCode")
    val gameCode: String? = null,

    @Expose
    @SerializedName("gameServer")
    val server: String? = null,

    @Expose
    @SerializedName("nickName")
    val nickName: String? = null,

    @Expose
    @SerializedName("errorType")
    val errorType: Int? = null,

    @Expose
    @SerializedName("requestDetail")
    val detail: String? = null,

    @Expose
    @SerializedName("requestImage")
    val image: String? = null,

    @Expose
    @SerializedName("osType")
    val osType: Int? = null,

    @Expose
    @SerializedName("osVersion")
    val osVersion: String? = null,

    @Expose
    @SerializedName("device")
    val device: String? = null,
) : BaseApiRequest()
