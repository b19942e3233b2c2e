/*
 * Request body that sends a phone number, password and one-time code, serialized under PascalCase
 * JSON keys.
 */
package ai.soldavik.fid.data.source.model.authentication

import ai.soldavik.fid.data.source.BaseApiRequest
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * All four fields are required at construction. otpType is an integer whose values are not defined
 * in this class.
 */
class ConnectAccountRequest (
    @SerializedName(value = "PhoneNumber")
    @Expose val phoneNumber: String,

    @SerializedName(value = "Password")
    @Expose val password: String,

    @SerializedName(value = "Otp")
    @Expose val otp: String,

    @SerializedName(value = "OTPType")
    @Expose val otpType: Int
): BaseApiRequest()
