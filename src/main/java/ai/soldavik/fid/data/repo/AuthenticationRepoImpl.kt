/*
 * Implements the authentication repository by turning each method into one request on an
 * AuthenService instance and mapping the typed response to a domain object or a Boolean. Each
 * method gets its own service from one of three factories: invokeAuthIDService for login, profile,
 * password change, phone linking and logout; invokeService for registration, OTP and phone checks;
 * invokeFunzyService for logging and retention. Every method except logout hands its call to
 * invokeApi with a lambda that turns the headers and body into the result. Login picks one of five
 * private builders to assemble its form fields, reading settings from FID.config and
 * FIDPreferences.
 */
package ai.soldavik.fid.data.repo

import ai.soldavik.fid.FID
import ai.soldavik.fid.FIDPreferences
import ai.soldavik.fid.FidConfig
import ai.soldavik.fid.FidKeys
import ai.soldavik.fid.R
import ai.soldavik.fid.base.BaseRepo
import ai.soldavik.fid.common.SHAGenerator
import ai.soldavik.fid.common.getAppString
import ai.soldavik.fid.common.sociallogin.SOCIAL_LOGIN_TYPE
import ai.soldavik.fid.data.source.ExceptionHelper
import ai.soldavik.fid.data.source.invokeApi
import ai.soldavik.fid.data.source.invokeAuthIDService
import ai.soldavik.fid.data.source.invokeFunzyService
import ai.soldavik.fid.data.source.invokeService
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
import ai.soldavik.fid.data.source.model.converter.CheckingRetentionResponseToCheckingRetention
import ai.soldavik.fid.data.source.model.converter.Mappers
import ai.soldavik.fid.data.source.model.converter.UserInfoResponseToUserInfo
import ai.soldavik.fid.data.source.model.logdata.LogPlayerRequest
import ai.soldavik.fid.data.source.model.logdata.LogPlayerResponse
import ai.soldavik.fid.data.source.model.userinfo.UserInfoResponse
import ai.soldavik.fid.data.source.service.AuthenService
import ai.soldavik.fid.domain.APIException
import ai.soldavik.fid.domain.model.LOGIN_TYPE
import ai.soldavik.fid.domain.model.OTP_TYPE
import ai.soldavik.fid.domain.model.PHONE_PROCESS_TYPE
import ai.soldavik.fid.domain.model.authentication.FIDAuthentication
import ai.soldavik.fid.domain.model.checkingRetention.CheckingRetention
import ai.soldavik.fid.domain.model.payment.PlayerInfo
import ai.soldavik.fid.domain.model.userinfo.FIDProfile
import ai.soldavik.fid.infras.DeviceInfo

import com.facebook.login.LoginManager
import com.google.firebase.auth.ktx.auth
import com.google.firebase.ktx.Firebase

import okhttp3.Headers

import java.io.IOException
import java.util.Calendar
import java.util.LinkedHashMap

/**
 * Holds no fields and creates a fresh service in every method, so no method here depends on an
 * earlier call on the same instance.
 */
class AuthenticationRepoImpl : BaseRepo(), IAuthenticationRepo {
    override fun login(
        clientId: String,
        loginType: LOGIN_TYPE,
        userName: String?,
        password: String?,
        refreshToken: String?,
        scope: String?,
        idToken: String?,
        tokenFirebase: String?,
        scheme: SOCIAL_LOGIN_TYPE?,
        codeAccess: String?,
        codeVerifier: String?
    ): FIDAuthentication {
        val authService = invokeAuthIDService(
            AuthenService::class.java
        )

        // The when has no else branch and is used as an expression, so adding a case to LOGIN_TYPE
        // stops this from compiling until a branch for it is added.
        val map = when (loginType) {
            LOGIN_TYPE.PASSWORD -> buildFieldMapRequestWithPassword(
                clientId, userName, password, scope
            )
            // A non-null codeAccess selects the authorization-code exchange, with codeVerifier
            // sent beside it. Otherwise the idToken, scheme and Firebase token path is used. Both
            // paths send the same grant_type, so only their other fields tell them apart.
            LOGIN_TYPE.LOGIN_3RD -> if (codeAccess != null) buildFieldMapRequestWithCodeAuthen(
                clientId, codeAccess, codeVerifier, scope
            ) else buildFieldMapRequest3rd(
                clientId, idToken, scheme, tokenFirebase, scope
            )
            LOGIN_TYPE.DEVICE_ID -> buildFieldMapRequestWithDeviceId(
                clientId, scope
            )
            LOGIN_TYPE.REFRESH -> buildFieldMapRequestWithRefreshToken(
                clientId, refreshToken, scope
            )
        }

        // The mapper ignores the headers and converts the whole LoginResponse body into an
        // FIDAuthentication through Mappers.
        return invokeApi(
            authService.login(
                map
            )
        ) { header: Headers, body: LoginResponse ->
            Mappers.loginResponseToFTSDKAuthentication(
                body
            )
        }
    }

    /**
     * Uses the auth-ID service, unlike register and the OTP calls, and converts the response into
     * an FIDProfile with a new UserInfoResponseToUserInfo converter.
     */
    override fun getUserInfo(): FIDProfile {
        val fidService = invokeAuthIDService(
            AuthenService::class.java
        )
        return invokeApi(
            fidService.getUserInfo()
        ) { header: Headers, body: UserInfoResponse ->
            UserInfoResponseToUserInfo().convert(
                body
            )
        }
    }

    /**
     * Sends the phone, password and OTP to invokeService's AuthenService and maps the body's
     * accountData to a FIDProfile.
     */
    override fun register(phoneNumber: String, password: String, otp: String): FIDProfile =
        invokeApi(
            invokeService(AuthenService::class.java).register(
                phoneNumber,
                password,
                otp
            )
        ) { header: Headers, body: RegisterResponse ->
            Mappers.accountDataToFTSDKProfileData(
                body.accountData!!
            )
        }

    override fun requestOtp(phoneNumber: String, otpType: OTP_TYPE): Boolean {
        val service =
            invokeService(AuthenService::class.java)
        // Only the RELEASE environment signs with the production key. Every other environment uses
        // the other key, so a build and its server must agree on the environment.
        val tokenKey =
            if (FID.config.environment == FidConfig.ENVIRONMENT.RELEASE) FidKeys.getFidTokenProd() else FidKeys.getFidToken()
        // The same ts value is both signed and sent as a parameter, so the two cannot drift apart.
        val ts = Calendar.getInstance().timeInMillis
        // The request is signed with an HMAC-SHA256 of phone, type and timestamp
        val paramString = "phone=" + phoneNumber + "," + "type=" + otpType.value + ",ts=" + ts
        val hmac =
            SHAGenerator.buildSignatureByHMAC256(
                paramString,
                tokenKey
            )

        // Comparing with true turns a null isRequestSuccess into false, so only an explicit true
        // reports success.
        return invokeApi(
            service.requestOtp(
                phoneNumber,
                otpType.value,
                ts,
                hmac
            )
        ) { header: Headers, body: RequestOtpResponse ->
            body.isRequestSuccess == true
        }
    }

    /**
     * Returns true only when isPhoneExist is exactly true. A null or false flag both give false.
     */
    override fun checkPhone(phoneNumber: String, type: PHONE_PROCESS_TYPE): Boolean {
        return invokeApi(
            invokeService(
                AuthenService::class.java
            ).checkPhone(phoneNumber, type.value)
        ) { header: Headers, body: CheckPhoneResponse ->
            body.isPhoneExist == true
        }
    }

    /**
     * A null isVerified counts as not verified.
     */
    override fun verifyOtp(phoneNumber: String, otp: String, otpType: OTP_TYPE): Boolean {
        return invokeApi(
            invokeService(
                AuthenService::class.java
            ).verifyOtp(phoneNumber, otp, otpType.value)
        ) { header: Headers, body: VerifyOtpResponse ->
            body.isVerified == true
        }
    }

    /**
     * Returns true whenever the mapper runs, and the ForgotPasswordResponse body is never read.
     */
    override fun forgotPassword(phoneNumber: String, newPassword: String, otp: String): Boolean {
        return invokeApi(
            invokeService(
                AuthenService::class.java
            ).forgotPassword(phoneNumber, newPassword, otp)
        ) { header: Headers, body: ForgotPasswordResponse ->
            true
        }
    }

    /**
     * ChangePasswordRequest takes the new password first and the old one second, matching this
     * method's parameter order. The body is not inspected.
     */
    override fun changePassword(password: String, oldPassword: String): Boolean {
        return invokeApi(
            invokeAuthIDService(AuthenService::class.java).changePassword(
                ChangePasswordRequest(
                    password,
                    oldPassword
                )
            )
        ) { header: Headers, body: ChangePasswordResponse ->
            true
        }
    }

    /**
     * Sends the same four values as connectAccount, but to the updateUserThirdParty endpoint. The
     * result comes from the body's own isSuccessful check.
     */
    override fun updateUserThirdParty(
        phoneNumber: String,
        password: String,
        otp: String,
        otpType: OTP_TYPE
    ): Boolean {
        return invokeApi(
            invokeAuthIDService(
                AuthenService::class.java
            ).updateUserThirdParty(UpdatePhoneRequest(phoneNumber, password, otp, otpType.value))
        ) { header: Headers, body: UpdatePhoneResponse -> body.isSuccessful() }
    }

    /**
     * A null isAllow is treated as not allowed.
     */
    override fun checkPhoneAllow(phoneNumber: String, type: PHONE_PROCESS_TYPE): Boolean =
        invokeApi(
            invokeService(
                AuthenService::class.java
            ).checkPhoneAllow(phoneNumber, type.value)
        ) { header: Headers, body: CheckPhoneAllowResponse ->
            body.isAllow == true
        }

    override fun logout(): Boolean {
        // Social sign-out runs before the server request, so it still happens when that request
        // fails. Google clears only the Firebase session, while Facebook clears both Firebase and
        // the Facebook LoginManager. Any other or null login type signs out of neither.
        when (FIDPreferences.typeLogin3rd) {
            SOCIAL_LOGIN_TYPE.LOGIN_GOOGLE -> {
                Firebase.auth.signOut()
            }
            SOCIAL_LOGIN_TYPE.LOGIN_FACEBOOK -> {
                Firebase.auth.signOut()
                LoginManager.getInstance().logOut()
            }
            else -> {
            }
        }
        // A server out of reach becomes an APIException, as invokeApi makes it for the other
        // calls, so the actions still clear the local session.
        val response = try {
            // execute() runs the request on the calling thread and returns only once a response or
            // an IOException arrives.
            invokeAuthIDService(AuthenService::class.java).logout().execute()
        } catch (e: IOException) {
            throw APIException(APIException.UNKNOWN_ERROR)
        }
        // A successful status returns true. Any other status is turned into an exception by
        // ExceptionHelper, and that exception is thrown here.
        if (response.isSuccessful) {
            return true
        } else {
            throw ExceptionHelper.throwException(response)
        }
    }

    /**
     * Uses the accountComplete endpoint with a ConnectAccountRequest built from the same fields as
     * updateUserThirdParty.
     */
    override fun connectAccount(
        phoneNumber: String,
        password: String,
        otp: String,
        otpType: OTP_TYPE,
    ): Boolean {
        return invokeApi(
            invokeAuthIDService(
                AuthenService::class.java
            ).accountComplete(
                ConnectAccountRequest(
                    phoneNumber,
                    password,
                    otp,
                    otpType.value
                )
            )
        ) { header: Headers, body: AccountCompleteResponse -> body.isSuccessful() }

    }

    /**
     * When playerInfo is null, nickName and gameServer are sent as null. The game code comes from
     * FID.config, and the OS and device fields come from a new DeviceInfo.
     */
    override fun logPlayerInfo(playerInfo: PlayerInfo?): Boolean {
        val service = invokeFunzyService(AuthenService::class.java)
        val deviceInfo = DeviceInfo()
        val logData = LogPlayerRequest()
        logData.nickName = playerInfo?.nickName
        logData.gameServer = playerInfo?.gameServer
        logData.gameCode = FID.config.gameCode
        logData.isRegNew = 0
        logData.osType = deviceInfo.osType
        logData.osVersion = deviceInfo.buildVersionName
        logData.device = deviceInfo.deviceName
        // The response body is ignored, so any call that invokeApi accepts yields true.
        return invokeApi(
            service.logPlayerInfo(logData)
        ) { headers: Headers, logPlayerResponse: LogPlayerResponse ->
            true
        }
    }

    /**
     * Sends the same device fields as logPlayerInfo plus the configured clientId, but no player
     * data.
     */
    override fun logAccountLoginClient(): Boolean {
        val service = invokeFunzyService(AuthenService::class.java)
        val deviceInfo = DeviceInfo()
        val logData = AccountLoginClientRequest()
        logData.gameCode = FID.config.gameCode
        logData.osType = deviceInfo.osType
        logData.osVersion = deviceInfo.buildVersionName
        logData.device = deviceInfo.deviceName
        logData.clientId = FID.config.clientId
        return invokeApi(
            service.logAccountLoginClient(
                logData
            )
        ) { header: Headers, body: AccountLoginClientResponse ->
            true
        }
    }

    override fun checkingRetention(): CheckingRetention {
        val service = invokeFunzyService(AuthenService::class.java)
        // Reuses AccountLoginClientRequest with only gameCode set, so every other field keeps
        // whatever default the request class gives it.
        val checkingData = AccountLoginClientRequest()
        checkingData.gameCode = FID.config.gameCode
        return invokeApi(
            service.checkingRetention(checkingData),
        ) { headers: Headers, response: CheckingRetentionResponse ->
            CheckingRetentionResponseToCheckingRetention().convert(
                response
            )
        }
    }

    private fun buildFieldMapRequestWithPassword(
        clientId: String,
        userName: String?,
        password: String?,
        scope: String?
    ): Map<String, String> {
        // LinkedHashMap keeps insertion order, so fields go out in the order written here. A null
        // username, password or scope is left out rather than sent as an empty value.
        val paramMap: MutableMap<String, String> = LinkedHashMap()
        paramMap["client_id"] = clientId
        paramMap["grant_type"] = LOGIN_TYPE.PASSWORD.getType()
        if (userName != null) {
            paramMap["username"] = userName
        }
        if (password != null) {
            paramMap["password"] = password
        }
        if (scope != null) {
            paramMap["scope"] = scope
        }
        return paramMap
    }

    private fun buildFieldMapRequest3rd(
        clientId: String,
        idToken: String?,
        scheme: SOCIAL_LOGIN_TYPE?,
        firebaseToken: String?,
        scope: String?
    ): Map<String, String> {
        // Same null-skipping rule as the password builder: absent id, scheme or Firebase tokens
        // simply add no key.
        val paramMap: MutableMap<String, String> = LinkedHashMap()
        paramMap["client_id"] = clientId
        paramMap["grant_type"] = LOGIN_TYPE.LOGIN_3RD.getType()
        if (idToken != null) {
            paramMap["id_token"] = idToken
        }
        if (scheme != null) {
            paramMap["scheme"] = scheme.value
        }
        if (firebaseToken != null) {
            paramMap["firebase_token"] = firebaseToken
        }
        // project_firebase is added only when a stored FIDPreferences.fidConfig exists. Without
        // one, the request carries no Firebase project field.
        if (FIDPreferences.fidConfig != null) {
            paramMap["project_firebase"] =
                FIDPreferences.fidConfig!!.projectFirebase
        }
        if (scope != null) {
            paramMap["scope"] = scope
        }
        return paramMap
    }

    private fun buildFieldMapRequestWithDeviceId(clientId: String, scope: String?): Map<String, String> {
        val paramMap: MutableMap<String, String> = LinkedHashMap()
        val deviceInfo = DeviceInfo()
        paramMap["client_id"] = clientId
        paramMap["grant_type"] = LOGIN_TYPE.DEVICE_ID.getType()
        // A null deviceId leaves out the device_id key rather than failing.
        deviceInfo.deviceId?.let {
            paramMap["device_id"] = it
        }
        paramMap["device_os"] = deviceInfo.system
        // With no application context, bundle_id is omitted.
        FID.applicationContext?.packageName?.let {
            paramMap["bundle_id"] = it
        }
        paramMap["game_code"] = "FSDK"
        // A null scope adds no scope key at all, so the guest scope is only added when some scope
        // is passed. For example, "openid" becomes "openid fid-api:guest", while a scope already
        // containing that text is kept as is. The check is a substring match.
        if (scope != null) {
            // Device-id logins always need the guest scope
            paramMap["scope"] = if (!scope.contains("fid-api:guest")) scope.plus(" fid-api:guest") else scope
        }
        return paramMap
    }

    private fun buildFieldMapRequestWithCodeAuthen(
        clientId: String,
        code: String?,
        codeVerifier: String?,
        scope: String?
    ): Map<String, String> {
        val paramMap: MutableMap<String, String> = LinkedHashMap()
        paramMap["client_id"] = clientId
        paramMap["grant_type"] = LOGIN_TYPE.LOGIN_3RD.getType()
        // Missing code or codeVerifier values are skipped, but redirect_uri is always added.
        if (code != null) {
            paramMap["code"] = code
        }
        if (codeVerifier != null) {
            paramMap["code_verifier"] = codeVerifier
        }
        if (scope != null) {
            paramMap["scope"] = scope
        }
        // Appends ":/login" to the app's fid_redirect_uri string resource. A resource value of
        // "myapp" gives "myapp:/login".
        paramMap["redirect_uri"] = getAppString(R.string.fid_redirect_uri) + ":/login"
        return paramMap
    }

    private fun buildFieldMapRequestWithRefreshToken(
        clientId: String,
        refreshToken: String?,
        scope: String?
    ): Map<String, String> {
        // A null refresh token is left out of the map rather than sent empty, so the request then
        // carries only client_id, grant_type and any scope.
        val paramMap: MutableMap<String, String> = LinkedHashMap()
        paramMap["client_id"] = clientId
        paramMap["grant_type"] = LOGIN_TYPE.REFRESH.getType()
        if (refreshToken != null) {
            paramMap["refresh_token"] = refreshToken
        }
        if (scope != null) {
            paramMap["scope"] = scope
        }
        return paramMap
    }

}
