/*
 * Holds one game character that Gson decodes from the JSON keys named in each annotation.
 */
package ai.soldavik.fid.data.source.model.game

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class GameCharacterData {

    @Expose
    @SerializedName("gameCode")
    var gameCode: String? = null
        /**
         * Gson sets backing fields by reflection, so private setters block only app code.
         */
        private set

    @Expose
    @SerializedName("gameServer")
    var gameServer: String? = null
        private set

    @Expose
    @SerializedName("nickName")
    var nickname: String? = null
        private set
}
