/*
 * Retrofit service for department channels that lists conversations, pages through a
 * conversation's messages, posts a message and marks a conversation read. Every call is a suspend
 * function that returns the raw Response, so callers must check the status and body themselves.
 */
package br.com.mivolin.messenger.internal

import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

internal interface DepartmentChannelsApi {
    @GET("/api/dashboard/department-channels")
    suspend fun listConversations(): Response<List<InternalConversation>>

    /**
     * The limit defaults to 50. A null beforeId is dropped from the query string by Retrofit.
     */
    @GET("/api/dashboard/department-channels/{convId}/messages")
    suspend fun messages(
        @Path("convId") convId: Int,
        @Query("limit") limit: Int = 50,
        @Query("before_id") beforeId: Int? = null,
    ): Response<List<InternalMessage>>

    @POST("/api/dashboard/department-channels/{convId}/messages")
    suspend fun sendMessage(
        @Path("convId") convId: Int,
        @Body payload: SendInternalMessageRequest,
    ): Response<InternalMessage>

    @POST("/api/dashboard/department-channels/{convId}/read")
    suspend fun markRead(
        @Path("convId") convId: Int,
        @Body payload: MarkInternalReadRequest,
    ): Response<MarkInternalReadResponse>
}
