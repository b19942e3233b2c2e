/*
 * Request body with an OS type, device id, game code and kol id, all nullable; deviceId is written
 * under the JSON key deviceID.
 */
package ai.soldavik.fid.data.source.model.kolfunzy

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class KolFunzyRequest {
    @Expose
    @SerializedName("osType")
    var osType: Int? = null

    @Expose
    @SerializedName("deviceID")
    var deviceId: String? = null

    @Expose
    @SerializedName("gameCode")
    var gameCode: String? = null

    @Expose
    @SerializedName("kolId")
    var kolId: Int? = null
}
