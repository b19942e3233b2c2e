/*
 * Supplies the Retrofit setup for the authentication domain from ApiConfig. It adds one
 * interceptor that stamps JSON content type, language and tracking headers onto every request.
 */
package ai.soldavik.fid.data.source

import ai.soldavik.fid.FID

import java.io.IOException

import okhttp3.Interceptor
import okhttp3.Request
import okhttp3.Response

internal open class AuthenticationRetrofitConfig : BaseRetrofitConfig() {
    override fun getUrl(): String {
        return ApiConfig.getAuthenticationUrl()
    }

    override fun getInterceptors(): Array<Interceptor>? {
        return arrayOf(ContentTypeJson())
    }

    open class ContentTypeJson : Interceptor {
        @Throws(IOException::class)
        override fun intercept(chain: Interceptor.Chain): Response {
            return chain.proceed(buildChain(chain).build())
        }

        /**
         * Open so subclasses can add headers to the returned builder; addHeader appends, so any
         * values already on the request under these names are kept alongside.
         */
        open fun buildChain(chain: Interceptor.Chain): Request.Builder {
            val request = chain.request()
            val newRequestBuilder = request.newBuilder()
            newRequestBuilder.addHeader("Content-Type", "application/json")
            newRequestBuilder.addHeader("Accept-Language", FID.language.code)
            newRequestBuilder.addHeader("extra-data", ApiConfig.trackingHeader)
            newRequestBuilder.method(request.method, request.body)
            return newRequestBuilder
        }
    }

}
