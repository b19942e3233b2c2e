/*
 * Gson-serialised body for changing the account phone number. It sends the new number together
 * with the password, an OTP and the OTP's type code.
 */
package ai.soldavik.fid.data.source.model.authentication

import ai.soldavik.fid.data.source.BaseApiRequest
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class UpdatePhoneRequest(
    @Expose
    @SerializedName("phoneNumber")
    val phoneNumber: String,

    @Expose
    @SerializedName("password")
    val password: String,

    @Expose
    @SerializedName("otp")
    val otp: String,

    @Expose
    @SerializedName("otpType")
    val otpType: Int,

    ) : BaseApiRequest()
