/*
 * Supplies the Stringee base URL and a single interceptor that adds a JSON content type to each
 * outgoing request.
 */
package ai.soldavik.fid.data.source

import java.io.IOException
import okhttp3.Interceptor
import okhttp3.Response

internal open class StringeeRetrofitConfig : BaseRetrofitConfig() {

    override fun getUrl(): String {
        return ApiConfig.getStringeeDomain()
    }

    override fun getInterceptors(): Array<Interceptor> {
        return arrayOf(
            ContentTypeJson()
        )
    }

    private class ContentTypeJson : Interceptor {

        @Throws(IOException::class)
        override fun intercept(chain: Interceptor.Chain): Response {
            val original = chain.request()
            val requestBuilder = original.newBuilder()
            // addHeader appends rather than replaces, so a request that already has a Content-Type
            // ends up with two values.
            requestBuilder.addHeader("Content-Type", "application/json")
            val request = requestBuilder.build()
            return chain.proceed(request)
        }
    }
}
