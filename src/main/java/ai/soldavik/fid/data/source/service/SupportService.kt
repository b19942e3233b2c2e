/*
 * Retrofit declarations for the support endpoints. Each method only builds a Call, and nothing is
 * sent until it is executed, for example by invokeApi, which runs it blocking. Most take a JSON
 * body in a POST. getGameErrorType is a GET whose response is a bare list; it cannot go through
 * invokeApi, which needs a BaseApiResponse. uploadErrorImage sends multipart parts.
 */
package ai.soldavik.fid.data.source.service

import ai.soldavik.fid.data.source.IApiService
import ai.soldavik.fid.data.source.model.game.GameCharacterRequest
import ai.soldavik.fid.data.source.model.game.GameCharacterResponse
import ai.soldavik.fid.data.source.model.game.GameErrorListRequest
import ai.soldavik.fid.data.source.model.game.GameErrorListResponse
import ai.soldavik.fid.data.source.model.game.GameInfoRequest
import ai.soldavik.fid.data.source.model.game.GameInfoResponse
import ai.soldavik.fid.data.source.model.game.GameServerRequest
import ai.soldavik.fid.data.source.model.game.GameServerResponse
import ai.soldavik.fid.data.source.model.support.ErrorResolveRequest
import ai.soldavik.fid.data.source.model.support.ErrorResolveResponse
import ai.soldavik.fid.data.source.model.support.GameErrorRequest
import ai.soldavik.fid.data.source.model.support.GameErrorResponse
import ai.soldavik.fid.data.source.model.support.GameErrorTypeData
import ai.soldavik.fid.data.source.model.support.SendErrorReplyRequest
import ai.soldavik.fid.data.source.model.support.SendErrorReplyResponse
import ai.soldavik.fid.data.source.model.support.SupportChatListRequest
import ai.soldavik.fid.data.source.model.support.SupportChatListResponse
import ai.soldavik.fid.data.source.model.support.UploadImageResponse
import okhttp3.MultipartBody
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part

/**
 * The game portal's support API: game info, servers, characters, error types and images.
 */
interface SupportService : IApiService {

    /**
     * The leading slash makes Retrofit resolve each path from the host root of the base URL, so
     * any path segments in the base URL are dropped.
     */
    @POST("/api/Support/GetGameInfo")
    fun getGameInfo(@Body request: GameInfoRequest): Call<GameInfoResponse>

    @POST("/api/Support/GetGameServer")
    fun getGameServer(@Body request: GameServerRequest): Call<GameServerResponse>

    @POST("/api/Support/GetGameCharacter")
    fun getGameCharacter(@Body request: GameCharacterRequest): Call<GameCharacterResponse>

    @GET("/api/Support/GetErrorType")
    fun getGameErrorType(): Call<List<GameErrorTypeData>>

    @Multipart
    @POST("/api/Support/UploadImage")
    fun uploadErrorImage(@Part files: List<MultipartBody.Part>): Call<UploadImageResponse>

    @POST("/api/Support/ReportError")
    fun reportGameError(@Body request: GameErrorRequest): Call<GameErrorResponse>

    /**
     * Paging and filter values travel inside the request body, not as query parameters.
     */
    @POST("/api/Support/GetErrorList")
    fun getGameErrorList(@Body request: GameErrorListRequest): Call<GameErrorListResponse>

    @POST("/api/Support/GetChatList")
    fun getSupportChatList(@Body request: SupportChatListRequest): Call<SupportChatListResponse>

    @POST("/api/Support/ResolveError")
    fun resolveError(@Body request: ErrorResolveRequest): Call<ErrorResolveResponse>

    @POST("/api/Support/SendReply")
    fun sendErrorReply(@Body request: SendErrorReplyRequest): Call<SendErrorReplyResponse>
}
