/*
 * Retrofit endpoints for support-channel conversations: listing, paging messages, sending, marking
 * read and opening a ticket, which comes back as a conversation. Every call suspends and returns
 * the raw Response, so callers check status and body themselves.
 */
package br.com.mivolin.messenger.internal

import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

/**
 * Same calls as [DepartmentChannelsApi] under support-channels, plus ticket creation.
 */
internal interface SupportChannelsApi {
    @GET("/api/dashboard/support-channels")
    suspend fun listConversations(): Response<List<InternalConversation>>

    /**
     * limit defaults to 50, and Retrofit drops a null beforeId from the query string, so a first
     * call sends only limit.
     */
    @GET("/api/dashboard/support-channels/{convId}/messages")
    suspend fun messages(
        @Path("convId") convId: Int,
        @Query("limit") limit: Int = 50,
        @Query("before_id") beforeId: Int? = null,
    ): Response<List<InternalMessage>>

    @POST("/api/dashboard/support-channels/{convId}/messages")
    suspend fun sendMessage(
        @Path("convId") convId: Int,
        @Body payload: SendInternalMessageRequest,
    ): Response<InternalMessage>

    @POST("/api/dashboard/support-channels/{convId}/read")
    suspend fun markRead(
        @Path("convId") convId: Int,
        @Body payload: MarkInternalReadRequest,
    ): Response<MarkInternalReadResponse>

    @POST("/api/dashboard/support-channels/tickets")
    suspend fun createTicket(@Body payload: CreateSupportTicketRequest): Response<InternalConversation>
}
