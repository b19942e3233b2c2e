/*
 * Configures Retrofit for the domain chosen by getFunzyDomain. Requests get JSON, language and
 * tracking headers, plus a bearer token when the constructor token is non-blank. A
 * TokenAuthenticator built from the same token is installed so OkHttp can answer authentication
 * challenges.
 */
package ai.soldavik.fid.data.source

import ai.soldavik.fid.FID

import java.io.IOException

import okhttp3.Authenticator
import okhttp3.Interceptor
import okhttp3.Request
import okhttp3.Response

internal open class FunzyRetrofitConfig(private val accessToken: String?) : BaseRetrofitConfig() {
    override fun getUrl(): String {
        return ApiConfig.getFunzyDomain()
    }

    override fun getInterceptors(): Array<Interceptor>? {
        return arrayOf(ContentTypeJson(accessToken))
    }

    /**
     * The getter builds a new TokenAuthenticator on every read; BaseRetrofitConfig reads it once
     * per client.
     */
    override val authenticator: Authenticator?
        get() = TokenAuthenticator(accessToken)

    private class ContentTypeJson(private val accessToken: String?) : Interceptor {
        @Throws(IOException::class)
        override fun intercept(chain: Interceptor.Chain): Response {
            val newRequest: Request.Builder = chain.request().newBuilder()
            newRequest.addHeader("Content-Type", "application/json")
            newRequest.addHeader("Accept-Language", FID.language.code)
            newRequest.addHeader("extra-data", ApiConfig.trackingHeader)
            // A null or blank token sends the request without an Authorization header.
            accessToken?.run {
                if (isNotBlank()) {
                    newRequest.addHeader("Authorization", "Bearer $this")
                }
            }
            return chain.proceed(newRequest.build())
        }
    }
}
