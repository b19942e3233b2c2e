/*
 * Describes the JSON body of a game-information request on top of BaseApiRequest; every field is
 * optional and maps to its wire key through SerializedName.
 */
package ai.soldavik.fid.data.source.model.game

import ai.soldavik.fid.data.source.BaseApiRequest

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * The id field is typed Int here, whereas GameInfoData carries game ids as Long.
 */
data class GameInfoRequest(
    /** Game ID. */
    @Expose
    @SerializedName("gameId")
    val id: Int? = null,

    /** Game code. */
    @Expose
    @SerializedName("gameCode")
    val code: String? = null,

    /** Game type. */
    @Expose
    @SerializedName("gameType")
    val type: String? = null,

    @Expose
    @SerializedName("merchantCode")
    val merchantCode: String? = null
) : BaseApiRequest()
