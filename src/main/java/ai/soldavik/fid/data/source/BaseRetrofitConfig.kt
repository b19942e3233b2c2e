/*
 * Builds Retrofit from a subclass's base URL, interceptors and optional authenticator on top of a
 * common Gson and OkHttp setup. Each read of retrofit or retrofitBuilder creates a fresh builder
 * and OkHttpClient, so separate reads yield independent clients.
 */
package ai.soldavik.fid.data.source

import com.google.gson.FieldNamingPolicy
import com.google.gson.Gson
import com.google.gson.GsonBuilder

import java.util.concurrent.TimeUnit

import okhttp3.Authenticator
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor

import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.converter.scalars.ScalarsConverterFactory

@Suppress("MemberVisibilityCanBePrivate")
internal abstract class BaseRetrofitConfig {
    val retrofit: Retrofit
        get() {
            return retrofitBuilder.build()
        }
    abstract fun getInterceptors(): Array<Interceptor>?
    open val authenticator: Authenticator?
        get() = null
    private fun getGson(): Gson {
        // Lenient parsing, only @Expose fields, and snake_case wire names, e.g. field gameCode
        // maps to game_code.
        return GsonBuilder().setLenient().excludeFieldsWithoutExposeAnnotation()
            .setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES)
            .create()
    }

    val retrofitBuilder: Retrofit.Builder
        get() {
            // Scalars is registered first, so plain String and primitive bodies are handled before
            // Gson is consulted.
            return Retrofit.Builder()
                .baseUrl(getUrl())
                .addConverterFactory(ScalarsConverterFactory.create())
                .addConverterFactory(GsonConverterFactory.create(getGson()))
                .client(provideOkHttpClient())
        }

    abstract fun getUrl(): String

    private fun provideOkHttpClient(): OkHttpClient {
        val loggingInterceptor = HttpLoggingInterceptor()
        // Level NONE means this interceptor logs nothing.
        loggingInterceptor.level = HttpLoggingInterceptor.Level.NONE
        val client = OkHttpClient.Builder()
            .addInterceptor(loggingInterceptor)
        val interceptors: Array<out Interceptor>? = getInterceptors()
        if (interceptors != null) {
            // These are added after the logging interceptor, and OkHttp runs application
            // interceptors in the order they were added.
            for (interceptor in interceptors) {
                client.addInterceptor(interceptor)
            }
        }
        // OkHttp consults the authenticator when a response asks for authentication, such as a
        // 401.
        authenticator?.let { client.authenticator(it) }
        return client
            .connectTimeout(30, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .writeTimeout(30, TimeUnit.SECONDS)
            .retryOnConnectionFailure(true)
            .build()
    }
}
