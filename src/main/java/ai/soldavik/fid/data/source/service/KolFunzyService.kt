/*
 * Declares one Retrofit endpoint that posts a referral-account log record, and its path has no
 * leading slash, so it resolves under the base URL's path.
 */
package ai.soldavik.fid.data.source.service

import ai.soldavik.fid.data.source.IApiService
import ai.soldavik.fid.data.source.model.kolfunzy.KolFunzyRequest
import ai.soldavik.fid.data.source.model.kolfunzy.KolFunzyResponse

import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.POST

interface KolFunzyService : IApiService {

    @POST("api/Log/LogRefAccount")
    fun logRefAccount(@Body request: KolFunzyRequest): Call<KolFunzyResponse>
}
