/*
 * Declares the account operations an authentication repository must provide: phone checks, OTP
 * request and verify, registration, password reset and change, login and logout, profile fetch,
 * client-login and player-info logging, a retention check, and third-party account linking. Most
 * return Boolean. register and getUserInfo return FIDProfile, login returns FIDAuthentication, and
 * checkingRetention returns CheckingRetention.
 */
package ai.soldavik.fid.data.repo

import ai.soldavik.fid.common.sociallogin.SOCIAL_LOGIN_TYPE
import ai.soldavik.fid.domain.model.LOGIN_TYPE
import ai.soldavik.fid.domain.model.OTP_TYPE
import ai.soldavik.fid.domain.model.PHONE_PROCESS_TYPE
import ai.soldavik.fid.domain.model.authentication.FIDAuthentication
import ai.soldavik.fid.domain.model.checkingRetention.CheckingRetention
import ai.soldavik.fid.domain.model.payment.PlayerInfo
import ai.soldavik.fid.domain.model.userinfo.FIDProfile

interface IAuthenticationRepo {
    fun checkPhoneAllow(
        phoneNumber: String,
        type: PHONE_PROCESS_TYPE
    ): Boolean

    fun checkPhone(
        phoneNumber: String,
        type: PHONE_PROCESS_TYPE
    ): Boolean

    fun getUserInfo(): FIDProfile
    fun logAccountLoginClient(): Boolean
    fun logout(): Boolean

    fun requestOtp(
        phoneNumber: String,
        otpType: OTP_TYPE
    ): Boolean

    fun verifyOtp(
        phoneNumber: String,
        otp: String,
        otpType: OTP_TYPE
    ): Boolean

    fun register(
        phoneNumber: String,
        password: String,
        otp: String
    ): FIDProfile

    fun forgotPassword(
        phoneNumber: String,
        newPassword: String,
        otp: String
    ): Boolean

    /**
     * Only clientId and loginType are required. Every other parameter defaults to null, and
     * implementations inherit these defaults, so callers name just the fields their login type
     * uses.
     */
    fun login(
        clientId: String,
        loginType: LOGIN_TYPE,
        userName: String? = null,
        password: String? = null,
        refreshToken: String? = null,
        scope: String? = null,
        idToken: String? = null,
        tokenFirebase: String? = null,
        scheme : SOCIAL_LOGIN_TYPE? = null,
        codeAccess: String? = null,
        codeVerifier: String? = null
    ): FIDAuthentication

    /**
     * playerInfo is nullable, so implementations must handle a null argument.
     */
    fun logPlayerInfo(playerInfo: PlayerInfo?): Boolean

    fun checkingRetention(): CheckingRetention

    /**
     * This has the same parameter list as connectAccount, so a call can be switched between the
     * two without changing its arguments.
     */
    fun updateUserThirdParty(
        phoneNumber: String,
        password: String,
        otp: String,
        otpType: OTP_TYPE
    ): Boolean

    fun connectAccount(
        phoneNumber: String,
        password: String,
        otp: String,
        otpType: OTP_TYPE
    ): Boolean

    /**
     * The new password comes first and the old one second. Both are Strings, so swapping them
     * still compiles.
     */
    fun changePassword(
        password: String,
        oldPassword : String
    ) : Boolean
}
