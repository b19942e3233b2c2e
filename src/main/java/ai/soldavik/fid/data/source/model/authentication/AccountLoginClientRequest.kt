/*
 * Request body for a client login, serialized by Gson under the camelCase keys given in each
 * annotation.
 */
package ai.soldavik.fid.data.source.model.authentication

import ai.soldavik.fid.data.source.BaseApiRequest
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * All fields are nullable and default to null. osType holds an integer code, while the other
 * fields are strings.
 */
data class AccountLoginClientRequest(
    @SerializedName(value = "gameCode") @Expose var gameCode: String? = null,
    @SerializedName(value = "osType") @Expose var osType: Int? = null,
    @SerializedName(value = "osVersion") @Expose var osVersion: String? = null,
    @SerializedName(value = "device") @Expose var device: String? = null,
    @SerializedName(value = "clientId") @Expose var clientId: String? = null

) : BaseApiRequest()
