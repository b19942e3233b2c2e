/*
 * Carries one set of token-response strings across Android components as a Parcel and reads claims
 * from the access token's payload. Both claim readers split the token on dots, Base64-decode the
 * second segment as URL-safe text and parse it as JSON, without changing any field.
 */
package ai.soldavik.fid.domain.model.authentication

import ai.soldavik.fid.base.parcelable.IParcelable
import android.os.Parcel
import android.os.Parcelable
import android.util.Base64
import org.json.JSONArray
import org.json.JSONObject

class FIDAuthentication : IParcelable {
    var idToken: String? = null
    var accessToken: String? = null
    var refreshToken: String? = null
    var expireIn: String? = null
    var tokenType: String? = null
    var scope: String? = null

    constructor() {}
    /**
     * The six reads must follow writeToParcel's exact order, or values land in the wrong fields.
     */
    constructor(parcel: Parcel) : this() {
        idToken = parcel.readString()
        accessToken = parcel.readString()
        refreshToken = parcel.readString()
        expireIn = parcel.readString()
        tokenType = parcel.readString()
        scope = parcel.readString()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(idToken)
        parcel.writeString(accessToken)
        parcel.writeString(refreshToken)
        parcel.writeString(expireIn)
        parcel.writeString(tokenType)
        parcel.writeString(scope)
    }

    // A token whose "amr" claim contains "device_id" belongs to a non-guest account
    fun isGuestAccount(): Boolean {
        // Returns true unless some amr entry equals "device_id". A null token, a token with no
        // second segment, a payload that is not JSON or has no amr array, and any decode error all
        // end at the final return true.
        try {
            accessToken?.let {
                val jwtEncoded: List<String> = it.split(".")
                jwtEncoded.getOrNull(1)?.let { secondPart ->
                    val bodyPayload = String(Base64.decode(secondPart, Base64.NO_WRAP or Base64.URL_SAFE), Charsets.UTF_8)
                    val messagePayload = JSONObject(bodyPayload)
                    val roles: JSONArray = messagePayload.getJSONArray("amr")
                    for (i in 0 until roles.length()) {
                        // The comparison uses equals, so only a string entry can match; numbers or
                        // nested objects never do.
                        if (roles.get(i) == "device_id") {
                            return false
                        }
                    }
                    return true
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return true
    }

    /**
     * Returns 0 when the token is null, has no second segment, or has a payload that cannot be
     * decoded or lacks iat. In those cases getLong throws, or is never reached, and iat keeps its
     * starting value.
     */
    fun getIAT(): Long {
        var iat: Long = 0
        try {
            accessToken?.let {
                val jwtEncoded: List<String> = it.split(".")
                jwtEncoded.getOrNull(1)?.let { secondPart ->
                    val bodyPayload = String(Base64.decode(secondPart, Base64.NO_WRAP or Base64.URL_SAFE), Charsets.UTF_8)
                    val messagePayload = JSONObject(bodyPayload)
                    iat = messagePayload.getLong("iat")
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return iat
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<FIDAuthentication> = object : Parcelable.Creator<FIDAuthentication> {
            override fun createFromParcel(source: Parcel): FIDAuthentication {
                return FIDAuthentication(source)
            }

            override fun newArray(size: Int): Array<FIDAuthentication?> {
                return arrayOfNulls(size)
            }
        }
    }
}
