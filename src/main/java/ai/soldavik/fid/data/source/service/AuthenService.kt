/*
 * Declares the Retrofit endpoints for sign-in, OTP, registration, password and phone management,
 * and login logging. Each method only builds a Call, which sends nothing until the caller executes
 * or enqueues it. Paths with a leading slash resolve from the host root, while paths without one
 * resolve under the base URL's own path. Phone numbers and OTP values travel as query parameters,
 * and passwords go in form-encoded bodies.
 */
package ai.soldavik.fid.data.source.service

import ai.soldavik.fid.data.source.IApiService
import ai.soldavik.fid.data.source.model.authentication.AccountCompleteResponse
import ai.soldavik.fid.data.source.model.authentication.AccountLoginClientRequest
import ai.soldavik.fid.data.source.model.authentication.AccountLoginClientResponse
import ai.soldavik.fid.data.source.model.authentication.ChangePasswordRequest
import ai.soldavik.fid.data.source.model.authentication.ChangePasswordResponse
import ai.soldavik.fid.data.source.model.authentication.CheckPhoneAllowResponse
import ai.soldavik.fid.data.source.model.authentication.CheckPhoneResponse
import ai.soldavik.fid.data.source.model.authentication.ConnectAccountRequest
import ai.soldavik.fid.data.source.model.authentication.ForgotPasswordResponse
import ai.soldavik.fid.data.source.model.authentication.LoginResponse
import ai.soldavik.fid.data.source.model.authentication.RegisterResponse
import ai.soldavik.fid.data.source.model.authentication.RequestOtpResponse
import ai.soldavik.fid.data.source.model.authentication.UpdatePhoneRequest
import ai.soldavik.fid.data.source.model.authentication.UpdatePhoneResponse
import ai.soldavik.fid.data.source.model.authentication.VerifyOtpResponse
import ai.soldavik.fid.data.source.model.checking.CheckingRetentionResponse
import ai.soldavik.fid.data.source.model.logdata.LogPlayerRequest
import ai.soldavik.fid.data.source.model.logdata.LogPlayerResponse
import ai.soldavik.fid.data.source.model.userinfo.UserInfoResponse

import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.Field
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

interface AuthenService : IApiService {

    /**
     * Sends every map entry as a form field, so the caller chooses the token parameters, and
     * FormUrlEncoded is required for FieldMap to work.
     */
    @FormUrlEncoded
    @POST("/connect/token")
    fun login(@FieldMap loginRequest: Map<String, String>): Call<LoginResponse>

    /**
     * Posts with no body or parameters and maps the reply onto UserInfoResponse.
     */
    @POST("/connect/userinfo")
    fun getUserInfo(): Call<UserInfoResponse>

    @POST("/api/Log/LogAccountLoginClient")
    fun logAccountLoginClient(@Body request: AccountLoginClientRequest): Call<AccountLoginClientResponse>

    /**
     * The timestamp and signature are passed through unchanged as query values, so whatever the
     * server checks against them must be computed by the caller before this call.
     */
    @POST("api/account/requestotp-signed")
    fun requestOtp(
        @Query("PhoneNumber") phoneNumber: String,
        @Query("OTPType") otpType: Int,
        @Query("Timestamp") timestamp: Long,
        @Query("Signature") signature: String
    ): Call<RequestOtpResponse>

    @POST("/api/account/verifyotp")
    fun verifyOtp(
        @Query("PhoneNumber") phoneNumber: String,
        @Query("OTP") otp: String,
        @Query("OTPType") otpType: Int
    ): Call<VerifyOtpResponse>

    /**
     * Mixes the two kinds of parameter: the phone and OTP go in the URL, while the password is a
     * form field, which is why FormUrlEncoded is present.
     */
    @FormUrlEncoded
    @POST("api/account/register")
    fun register(
        @Query("PhoneNumber") phoneNumber: String,
        @Field("Password") password: String,
        @Query("Otp") otp: String
    ): Call<RegisterResponse>

    /**
     * API logout
     */
    @GET("api/manage/logoutsession")
    fun logout(): Call<Unit>

    /**
     * Takes the same phone and OTP type as checkPhoneAllow but posts to a different path and
     * yields its own response type.
     */
    @POST("/api/account/checkphone")
    fun checkPhone(
        @Query("PhoneNumber") phoneNumber: String,
        @Query("OTPType") type: Int
    ): Call<CheckPhoneResponse>

    /**
     * @param phoneNumber: Số điện thoại
     * @param type: Loại otp
     */
    @POST("/api/account/checkallowprocess")
    fun checkPhoneAllow(
        @Query("PhoneNumber") phoneNumber: String,
        @Query("OTPType") type: Int
    ): Call<CheckPhoneAllowResponse>

    /**
     * Shares register's layout, with the phone and OTP in the query and the password as a form
     * field, and differs only in path and response type.
     */
    @FormUrlEncoded
    @POST("/api/account/forgotpassword")
    fun forgotPassword(
        @Query("PhoneNumber") phoneNumber: String,
        @Field("Password") password: String,
        @Query("Otp") otp: String
    ): Call<ForgotPasswordResponse>

    @POST("/api/Log/LogGameCreate")
    fun logPlayerInfo(@Body logRequest: LogPlayerRequest): Call<LogPlayerResponse>

    @POST("/api/manage/updateuserthirthparty")
    fun updateUserThirdParty(@Body request: UpdatePhoneRequest): Call<UpdatePhoneResponse>

    /**
     * Reuses the login-client log request as its body, so both endpoints receive the same fields.
     */
    @POST("/api/Checking/CheckR1R3")
    fun checkingRetention(@Body request: AccountLoginClientRequest): Call<CheckingRetentionResponse>

    @POST("/api/guest/accountcomplete")
    fun accountComplete(@Body request: ConnectAccountRequest): Call<AccountCompleteResponse>

    @POST("/api/manage/changepassword")
    fun changePassword(@Body request: ChangePasswordRequest): Call<ChangePasswordResponse>
}
