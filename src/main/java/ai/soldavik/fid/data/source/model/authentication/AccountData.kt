/*
 * Gson model of an account record that maps snake_case JSON keys onto camelCase Kotlin properties.
 */
package ai.soldavik.fid.data.source.model.authentication

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * Every field is nullable with a null default, so a key absent from the JSON stays null. The
 * createdAt and lastLoginAt timestamps are kept as raw strings and are not parsed.
 */
data class AccountData(
    @Expose @SerializedName(value = "created_at") var createdAt: String? = null,
    @Expose @SerializedName(value = "email") var email: String? = null,
    @Expose @SerializedName(value = "has_password") var hasPassword: Boolean? = null,
    @Expose @SerializedName(value = "id") var id: Long? = null,
    @Expose @SerializedName(value = "is_ekyc_verified") var isEkycVerified: Boolean? = null,
    @Expose @SerializedName(value = "last_login_at") var lastLoginAt: String? = null,
    @Expose @SerializedName(value = "phone_number") var phoneNumber: String? = null,
    @Expose @SerializedName(value = "username") var username: String? = null,
)
