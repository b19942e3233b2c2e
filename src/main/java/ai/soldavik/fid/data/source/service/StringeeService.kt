/*
 * Declares Retrofit calls for support tickets: listing, reading, creating and closing tickets, and
 * reading or adding their notes. None of the paths has a leading slash, so they resolve under the
 * base URL's path.
 */
package ai.soldavik.fid.data.source.service

import ai.soldavik.fid.data.source.IApiService
import ai.soldavik.fid.data.source.model.stringee.StringeeChatListResponse
import ai.soldavik.fid.data.source.model.stringee.StringeeChatReplyRequest
import ai.soldavik.fid.data.source.model.stringee.StringeeChatReplyResponse
import ai.soldavik.fid.data.source.model.stringee.StringeeCreateTicketRequest
import ai.soldavik.fid.data.source.model.stringee.StringeeCreateTicketResponse
import ai.soldavik.fid.data.source.model.stringee.StringeeTicketListRequest
import ai.soldavik.fid.data.source.model.stringee.StringeeTicketListResponse
import ai.soldavik.fid.data.source.model.stringee.StringeeUpdateTicketResponse

import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path
import retrofit2.http.Query

interface StringeeService : IApiService {
    @POST("get_list_ticket")
    fun getTicketList(@Body request: StringeeTicketListRequest): Call<StringeeTicketListResponse>

    /**
     * Sends the id as a query value and parses the reply with the same type as the list call.
     */
    @GET("get_detail_ticket")
    fun getTicketDetail(@Query("id") id: String): Call<StringeeTicketListResponse>

    @POST("create_ticket")
    fun createTicket(@Body request: StringeeCreateTicketRequest): Call<StringeeCreateTicketResponse>

    /**
     * Retrofit URL-encodes the id into the path segment and sends a PUT to cancel_ticket with no
     * body argument.
     */
    @PUT("cancel_ticket/{id}")
    fun resolveTicket(@Path("id") id: String): Call<StringeeUpdateTicketResponse>

    /**
     * The ticket id goes out under the query name ticket, not id.
     */
    @GET("get_ticket_note")
    fun getChatList(@Query("ticket") id: String): Call<StringeeChatListResponse>

    @POST("create_ticket_note")
    fun sendErrorReply(@Body request: StringeeChatReplyRequest): Call<StringeeChatReplyResponse>
}
