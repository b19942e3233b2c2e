/*
 * Gson model holding a token and an assignee; each stays null when it is absent from the JSON.
 */
package ai.soldavik.fid.data.source.model.support

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class StringeeInfoConfigData {
    @Expose
    @SerializedName("token")
    var token: String? = null

    @Expose
    @SerializedName("assignee")
    var assignee: String? = null
}
