/*
 * Holds the user profile that the userinfo call returns, with Gson mapping snake_case JSON keys
 * onto Kotlin properties. Every field is nullable and defaults to null, so a key missing from the
 * response leaves that property null.
 */
package ai.soldavik.fid.data.source.model.userinfo

import ai.soldavik.fid.data.source.BaseApiResponse

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class UserInfoResponse(
    @SerializedName("sub")
    @Expose
    var sub: String? = null,
    @SerializedName("card_info")
    @Expose
    var cardInfo: CardUserInfoData? = null,
    @SerializedName("ekyc_verified")
    @Expose
    var ekycVerified: Boolean? = null,
    @SerializedName("name")
    @Expose
    var name: String? = null,
    @SerializedName("picture")
    @Expose
    var picture: String? = null,
    @SerializedName("preferred_username")
    @Expose
    var preferredUsername: String? = null,
    @SerializedName("phone_number")
    @Expose
    var phoneNumber: String? = null,
    @SerializedName("created_at")
    @Expose
    var createdAt: Long? = null
) : BaseApiResponse()
