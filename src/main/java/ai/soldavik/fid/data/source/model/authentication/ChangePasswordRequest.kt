/*
 * Request body carrying the new and the old password under the JSON keys password and oldPassword.
 */
package ai.soldavik.fid.data.source.model.authentication

import ai.soldavik.fid.data.source.BaseApiRequest
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * Both values are non-null and must be supplied at construction.
 */
class ChangePasswordRequest(

    @SerializedName(value = "password")
    @Expose
    val password: String,

    @SerializedName(value = "oldPassword")
    @Expose
    val oldPassword: String,

    ) : BaseApiRequest()
