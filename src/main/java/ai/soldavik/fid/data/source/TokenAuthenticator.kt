/*
 * Answers OkHttp authentication challenges by refreshing the access token and replaying the failed
 * request with the new token. Only requests sent with a Bearer header get a retry. The token this
 * instance was built with is compared to the stored one, so a request that fails after another one
 * has already refreshed reuses the newer token.
 */
package ai.soldavik.fid.data.source

import ai.soldavik.SoldaVikLog
import ai.soldavik.fid.FID
import ai.soldavik.fid.FIDPreferences
import ai.soldavik.fid.data.source.model.converter.Mappers
import ai.soldavik.fid.data.source.service.AuthenService
import ai.soldavik.fid.domain.model.LOGIN_TYPE
import okhttp3.Authenticator
import okhttp3.Request
import okhttp3.Response
import okhttp3.Route

open class TokenAuthenticator(private val accessToken: String?) : Authenticator {
    override fun authenticate(route: Route?, response: Response): Request? {
        // Returning null makes OkHttp stop retrying and hand the failed response back.
        if (isRequestWithAccessToken(response) && accessToken != null) {
            // The lock is on this instance, so only callers sharing the same authenticator wait
            // for each other.
            synchronized(this) {
                val newAccessToken = FIDPreferences.authentication?.accessToken
                SoldaVikLog.e("TokenAuthenticator", "authenticate")

                // Refresh only if the stored token was not already replaced by another request
                if (newAccessToken == accessToken) {
                    val authenService = RetrofitFactory.createAuthIDService(AuthenService::class.java) ?: return null
                    val body = mutableMapOf<String, String>()
                    body["client_id"] = FID.config.clientId
                    body["grant_type"] = LOGIN_TYPE.REFRESH.getType()
                    // The refresh token field is sent only when one is stored.
                    FIDPreferences.authentication?.refreshToken?.let { body["refresh_token"] = it }
                    body["scope"] = FID.config.scope
                    // The mapped login result replaces the saved authentication, and the next line
                    // reads the new token from it.
                    FIDPreferences.authentication = authenService.login(body).invokeApi { _, loginResponse ->
                        Mappers.loginResponseToFTSDKAuthentication.invoke(loginResponse)
                    }
                    val updatedAccessToken = FIDPreferences.authentication?.accessToken
                    SoldaVikLog.e("TokenAuthenticator", "updatedAccessToken: ${updatedAccessToken != null}")
                    return newRequestWithAccessToken(response.request, updatedAccessToken)
                } else {
                    // Another request already replaced the token, so the request is retried with
                    // the stored one without refreshing again.
                    return newRequestWithAccessToken(response.request, newAccessToken)
                }
            }
        }
        return null
    }

    private fun isRequestWithAccessToken(response: Response): Boolean {
        val header = response.request.header("Authorization")
        // This is only a prefix check, so any Authorization value that starts with Bearer
        // qualifies.
        return header != null && header.startsWith("Bearer")
    }

    /**
     * A null token gives no request, so OkHttp hands the 401 back to the caller.
     */
    private fun newRequestWithAccessToken(request: Request, accessToken: String?): Request? {
        accessToken ?: return null
        // header() replaces any existing value, so the old Authorization is swapped out rather
        // than duplicated.
        return request.newBuilder()
            .header("Content-Type", "application/json")
            .header("Accept-Language", FID.language.code)
            .header("extra-data", ApiConfig.trackingHeader)
            .header("Authorization", "Bearer $accessToken")
            .build()
    }
}
