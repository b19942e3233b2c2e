/*
 * Carries a StringeeInfoConfigData object plus two nullable flags, read from the JSON keys
 * configs, message and status.
 */
package ai.soldavik.fid.data.source.model.support

import ai.soldavik.fid.data.source.BaseApiResponse
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class StringeeInfoResponse : BaseApiResponse() {
    @Expose
    @SerializedName("configs")
    var config: StringeeInfoConfigData? = null

    @Expose
    @SerializedName("message")
    var message: Boolean? = null

    @Expose
    @SerializedName("status")
    var status: Boolean? = null

    /**
     * Success depends only on config being present. Neither flag is checked, so a status of false
     * with configs set still passes.
     */
    override fun isSuccessful(): Boolean {
        return config != null
    }
}
