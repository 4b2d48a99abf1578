/*
 * Retrofit suspend endpoints for copilot settings, chat and conversation history; each returns a
 * raw Response, so callers check status and body themselves.
 */
package br.com.mivolin.messenger.copilot

import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

interface CopilotApi {

    @GET("/api/dashboard/ai-settings")
    suspend fun aiSettings(): Response<AiSettingsResponse>

    @POST("/api/copilot/chat")
    suspend fun chat(@Body body: CopilotChatRequest): Response<CopilotChatResponse>

    /**
     * Kotlin callers who omit limit send limit=20 as a query parameter.
     */
    @GET("/api/copilot/conversations")
    suspend fun conversations(@Query("limit") limit: Int = 20): Response<List<CopilotConversationSummary>>

    @GET("/api/copilot/conversations/{id}")
    suspend fun conversation(@Path("id") id: Int): Response<CopilotConversationDetail>
}
