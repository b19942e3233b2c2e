/*
 * Holds one game-server entry parsed from JSON; mutable properties defaulting to null let the
 * deserializer fill the keys present and leave the others null.
 */
package ai.soldavik.fid.data.source.model.game

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * GameServerResponse.serverList holds elements of this type.
 */
class GameServerData {
    /** Game code. */
    @Expose
    @SerializedName("gameCode")
    var gameCode: String? = null

    /** Game image. */
    @Expose
    @SerializedName("gameIMG")
    var gameImage: String? = null

    /** Game name. */
    @Expose
    @SerializedName("gameName")
    var gameName: String? = null

    /** Game server. */
    @Expose
    @SerializedName("gameServer")
    var gameServer: String? = null

    /** Game portal code. */
    @Expose
    @SerializedName("portalCode")
    var portalCode: String? = null
}
