package ai.soldavik.fid.data.source.model.game

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * One game entry from the "lData" list of GameInfoResponse. Every field is nullable with a
 * default, so keys missing from the JSON stay null. The id here is a Long read from "gameID",
 * while GameInfoRequest sends an Int under "gameId"; the key case differs between them.
 */
data class GameInfoData(
    /** Index. */
    @Expose
    @SerializedName("stt")
    val index: Int? = null,

    /** Game ID. */
    @Expose
    @SerializedName("gameID")
    val id: Long? = null,

    /** Game code. */
    @Expose
    @SerializedName("gameCode")
    val code: String? = null,

    /** Game type. */
    @Expose
    @SerializedName("gameType")
    val type: String? = null,

    /** Game name. */
    @Expose
    @SerializedName("gameName")
    val name: String? = null,

    /** Game description. */
    @Expose
    @SerializedName("gameDesc")
    val description: String? = null,

    /** Game link. */
    @Expose
    @SerializedName("gameLink")
    val link: String? = null,

    /** Web link. */
    @Expose
    @SerializedName("gameWebLink")
    val webLink: String? = null,

    /** Image url. */
    @Expose
    @SerializedName("gameIMG")
    val image: String? = null,

    /** Callback url. */
    @Expose
    @SerializedName("callBackUrl")
    val callbackUrl: String? = null,

    /** Status. */
    @Expose
    @SerializedName("status")
    val status: Int? = null,

    /** Game facebook ID. */
    @Expose
    @SerializedName("fbId")
    val facebookId: String? = null,

    /** Game facebook fanpage. */
    @Expose
    @SerializedName("fbFanpage")
    val facebookFanpage: String? = null,

    /** Game facebook group. */
    @Expose
    @SerializedName("fbGroup")
    val facebookGroup: String? = null,

    /** Game facebook messenger. */
    @Expose
    @SerializedName("fbMessenger")
    val facebookMessenger: String? = null
)
