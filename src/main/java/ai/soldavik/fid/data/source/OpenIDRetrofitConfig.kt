/*
 * Targets the same authentication domain as AuthenticationRetrofitConfig but sends form-urlencoded
 * bodies and an optional bearer token. No authenticator is set, so the base null applies.
 */
package ai.soldavik.fid.data.source

import ai.soldavik.fid.FID

import java.io.IOException

import okhttp3.Interceptor
import okhttp3.Request
import okhttp3.Response

internal open class OpenIDRetrofitConfig(private val accessToken: String?) : BaseRetrofitConfig() {
    override fun getUrl(): String {
        return ApiConfig.getAuthenticationUrl()
    }

    override fun getInterceptors(): Array<Interceptor>? {
        return arrayOf(ContentTypeUrlencoded(accessToken))
    }

    private class ContentTypeUrlencoded(private val accessToken: String?) : Interceptor {
        @Throws(IOException::class)
        override fun intercept(chain: Interceptor.Chain): Response {
            val newRequest: Request.Builder = chain.request().newBuilder()
            // Uses form encoding rather than JSON; addHeader appends, so a Content-Type already on
            // the request is kept alongside.
            newRequest.addHeader("Content-Type", "application/x-www-form-urlencoded")
            newRequest.addHeader("Accept-Language", FID.language.code)
            newRequest.addHeader("extra-data", ApiConfig.trackingHeader)
            // Authorization is added only for a non-null, non-blank token, e.g. "abc" becomes
            // "Bearer abc".
            accessToken?.run {
                if (isNotBlank()) {
                    newRequest.addHeader("Authorization", "Bearer $this")
                }
            }
            return chain.proceed(newRequest.build())
        }
    }
}
