/*
 * Request body that logs a player's device, game, server, nickname and OS details, sent under
 * capitalised JSON keys such as GameCode and OSType.
 */
package ai.soldavik.fid.data.source.model.logdata

import ai.soldavik.fid.data.source.BaseApiRequest
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * isRegNew and osType default to 0 instead of null, so they carry 0 unless the caller sets them.
 * The string fields default to null.
 */
data class LogPlayerRequest(
    @Expose
    @SerializedName("Device")
    var device: String? = null,

    @Expose
    @SerializedName("GameCode")
    var gameCode: String? = null,

    @Expose
    @SerializedName("GameServer")
    var gameServer: String? = null,

    @Expose
    @SerializedName("IsRegNew")
    var isRegNew: Int? = 0,

    @Expose
    @SerializedName("NickName")
    var nickName: String? = null,

    @Expose
    @SerializedName("OSType")
    var osType: Int? = 0,

    @Expose
    @SerializedName("OSVersion")
    var osVersion: String? = null,
) : BaseApiRequest()
