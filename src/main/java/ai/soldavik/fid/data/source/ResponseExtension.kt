/*
 * Runs a Retrofit call synchronously and maps every failure to an APIException, passing headers
 * and body to a block only on success. The invoke*Service helpers get a service from
 * RetrofitFactory and turn a null result into UNKNOWN_ERROR.
 */
package ai.soldavik.fid.data.source

import ai.soldavik.fid.FID
import ai.soldavik.fid.domain.APIException

import java.net.SocketTimeoutException
import java.net.UnknownHostException

import okhttp3.Headers

import retrofit2.Call

internal fun <T : BaseApiResponse, R> Call<T>.invokeApi(block: (Headers, T) -> R): R {
    try {
        if (!FID.isNetworkAvailable()) {
            throw APIException(APIException.NETWORK_ERROR)
        }
        // execute blocks the calling thread, so this must run off Android's main thread.
        val response = execute()
        if (!response.isSuccessful) {
            throw ExceptionHelper.throwException(response)
        }
        // A 2xx response with no body, such as a 204, is treated as UNKNOWN_ERROR.
        val apiResponse = response.body() ?: throw APIException(APIException.UNKNOWN_ERROR)
        if (!apiResponse.isSuccessful()) {
            throw ExceptionHelper.throwException(response)
        }
        val headers = response.headers()
        return block(headers, apiResponse)
    } catch (e: java.lang.Exception) {
        // APIExceptions pass through unchanged. An unknown host maps to NETWORK_ERROR and a socket
        // timeout to TIME_OUT_ERROR. Anything else, including exceptions thrown by block, becomes
        // UNKNOWN_ERROR.
        throw if (e is APIException) {
            e
        } else if (e is UnknownHostException) {
            APIException(APIException.NETWORK_ERROR)
        } else if (e is SocketTimeoutException) {
            APIException(APIException.TIME_OUT_ERROR)
        } else APIException(APIException.UNKNOWN_ERROR)
    }
}

/**
 * The extension and this function both compile to a static invokeApi(Call, Function2), so the JVM
 * name avoids a signature clash.
 */
@JvmName("invokeApiOn")
internal fun <T : BaseApiResponse, R> invokeApi(call: Call<T>, block: (Headers, T) -> R): R = call.invokeApi(block)

internal fun <T : IApiService> invokeService(service: Class<T>): T {
    return RetrofitFactory.createAuthenticationService(service)
        ?: throw APIException(APIException.UNKNOWN_ERROR)
}

internal fun <T : IApiService> invokeAuthIDService(service: Class<T>): T {
    return RetrofitFactory.createAuthIDService(service)
        ?: throw APIException(APIException.UNKNOWN_ERROR)
}

internal fun <T : IApiService> invokeFunzyService(service: Class<T>): T {
    return RetrofitFactory.createFunzyService(service)
        ?: throw APIException(APIException.UNKNOWN_ERROR)
}

internal fun <T : IApiService> invokeStringeeService(service: Class<T>): T {
    return RetrofitFactory.createStringeeService(service)
        ?: throw APIException(APIException.UNKNOWN_ERROR)
}
