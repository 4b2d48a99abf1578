package br.com.mivolin.messenger.messenger

import okhttp3.MultipartBody
import okhttp3.RequestBody
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.Path
import retrofit2.http.Query

/**
 * Endpoints da caixa de entrada e das conversas de WhatsApp, escopados pela sessão (agência
 * efetiva).
 */
interface MessengerApi {
    @GET("/api/messenger/inbox")
    suspend fun inbox(): Response<List<InboxLead>>

    /** Sem before_id, traz a página mais recente. */
    @GET("/api/messenger/leads/{leadId}/messages")
    suspend fun messages(
        @Path("leadId") leadId: Int,
        @Query("limit") limit: Int = 50,
        @Query("before_id") beforeId: Int? = null,
    ): Response<ConversationPage>

    @POST("/api/messenger/leads/{leadId}/messages")
    suspend fun sendText(
        @Path("leadId") leadId: Int,
        @Body payload: SendTextRequest,
    ): Response<SendMessageResponse>

    /** Multipart: parte "file" (nome e MIME do arquivo) e parte "caption" opcional. */
    @Multipart
    @POST("/api/messenger/leads/{leadId}/media")
    suspend fun sendMedia(
        @Path("leadId") leadId: Int,
        @Part file: MultipartBody.Part,
        @Part("caption") caption: RequestBody?,
    ): Response<SendMediaResponse>

    @POST("/api/messenger/read-state")
    suspend fun markRead(@Body payload: ReadStateRequest): Response<ReadStateResponse>

    @POST("/api/messenger/leads/{leadId}/close")
    suspend fun closeAttendance(@Path("leadId") leadId: Int): Response<Unit>

    @POST("/api/messenger/leads/{leadId}/reopen")
    suspend fun reopenClosure(@Path("leadId") leadId: Int): Response<Unit>

    @GET("/api/messenger/pipeline-stages")
    suspend fun pipelineStages(): Response<List<PipelineStage>>

    @POST("/api/messenger/leads/{leadId}/stage")
    suspend fun changeStage(
        @Path("leadId") leadId: Int,
        @Body payload: ChangeStageRequest,
    ): Response<ChangeStageResponse>

    @GET("/api/messenger/attendants")
    suspend fun attendants(): Response<List<TransferTarget>>

    /** action "assign_me" (sem atendente) ou "transfer" (com atendente_user_id). */
    @POST("/api/messenger/leads/{leadId}/attendant")
    suspend fun reassignAttendant(
        @Path("leadId") leadId: Int,
        @Body payload: ReassignAttendantRequest,
    ): Response<ReassignAttendantResponse>

    @GET("/api/messenger/whatsapp-templates")
    suspend fun whatsAppTemplates(): Response<List<WhatsAppMessageTemplate>>

    @POST("/api/messenger/leads/{leadId}/whatsapp-templates/{templateId}/send")
    suspend fun sendTemplate(
        @Path("leadId") leadId: Int,
        @Path("templateId") templateId: Int,
        @Body payload: SendTemplateRequest,
    ): Response<SendTemplateResponse>

    @GET("/api/messenger/leads/{leadId}/iq-suggestions")
    suspend fun iqReplySuggestions(@Path("leadId") leadId: Int): Response<IqReplySuggestionsResponse>
}
