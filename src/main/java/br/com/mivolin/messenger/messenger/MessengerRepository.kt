package br.com.mivolin.messenger.messenger

import android.content.Context
import android.net.Uri
import br.com.mivolin.messenger.core.network.ApiClient
import br.com.mivolin.messenger.core.network.ApiException
import br.com.mivolin.messenger.core.network.errorMessage
import java.io.IOException
import okhttp3.MediaType
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import okio.BufferedSink
import okio.source
import retrofit2.Response

/**
 * Acesso HTTP à caixa de entrada e às conversas; toda chamada devolve [Result], com status
 * não-2xx e body nulo como [ApiException].
 */
class MessengerRepository(
    private val api: MessengerApi,
    private val context: Context,
) {
    suspend fun fetchInboxLeads(): Result<List<InboxLead>> = call { api.inbox() }

    suspend fun fetchConversationPage(leadId: Int, beforeId: Int? = null, limit: Int = 50): Result<ConversationPage> =
        call { api.messages(leadId, limit, beforeId) }

    suspend fun sendText(leadId: Int, text: String): Result<SendMessageResponse> =
        call { api.sendText(leadId, SendTextRequest(text)) }

    /**
     * Envia o conteúdo do [uri] como multipart; [onProgress] recebe (bytes enviados, total), com
     * total -1 quando o tamanho é desconhecido.
     */
    suspend fun sendMedia(
        leadId: Int,
        uri: Uri,
        fileName: String,
        mimeType: String,
        caption: String,
        onProgress: (Long, Long) -> Unit,
    ): Result<SendMediaResponse> = call {
        val body = UriRequestBody(context, uri, mimeType.toMediaTypeOrNull(), onProgress)
        val file = MultipartBody.Part.createFormData("file", fileName, body)
        val captionPart = caption.takeIf { it.isNotBlank() }?.toRequestBody("text/plain".toMediaTypeOrNull())
        api.sendMedia(leadId, file, captionPart)
    }

    suspend fun markRead(leadId: Int, lastSeenInboundId: Int): Result<ReadStateResponse> =
        call { api.markRead(ReadStateRequest(leadId, lastSeenInboundId)) }

    suspend fun closeAttendance(leadId: Int): Result<Unit> = call { api.closeAttendance(leadId) }

    suspend fun reopenClosure(leadId: Int): Result<Unit> = call { api.reopenClosure(leadId) }

    suspend fun fetchPipelineStages(): Result<List<PipelineStage>> = call { api.pipelineStages() }

    suspend fun changeLeadStage(leadId: Int, stageId: Int): Result<ChangeStageResponse> =
        call { api.changeStage(leadId, ChangeStageRequest(stageId)) }

    suspend fun fetchTransferTargets(): Result<List<TransferTarget>> = call { api.attendants() }

    suspend fun assignToMe(leadId: Int): Result<ReassignAttendantResponse> =
        call { api.reassignAttendant(leadId, ReassignAttendantRequest("assign_me")) }

    suspend fun transferTo(leadId: Int, attendantUserId: Int): Result<ReassignAttendantResponse> =
        call { api.reassignAttendant(leadId, ReassignAttendantRequest("transfer", attendantUserId)) }

    suspend fun fetchWhatsAppTemplates(): Result<List<WhatsAppMessageTemplate>> = call { api.whatsAppTemplates() }

    suspend fun sendTemplate(leadId: Int, templateId: Int, params: List<String>?): Result<SendTemplateResponse> =
        call { api.sendTemplate(leadId, templateId, SendTemplateRequest(params)) }

    suspend fun fetchIqReplySuggestions(leadId: Int): Result<IqReplySuggestionsResponse> =
        call { api.iqReplySuggestions(leadId) }

    private suspend fun <T : Any> call(block: suspend () -> Response<T>): Result<T> {
        val resp = try {
            block()
        } catch (t: Throwable) {
            return Result.failure(t)
        }
        if (!resp.isSuccessful) return Result.failure(ApiException(resp.errorMessage(ApiClient.json)))
        val body = resp.body() ?: return Result.failure(ApiException("Resposta vazia do servidor."))
        return Result.success(body)
    }

    /** Corpo que lê o URI pelo ContentResolver e conta os bytes escritos. */
    private class UriRequestBody(
        private val context: Context,
        private val uri: Uri,
        private val mediaType: MediaType?,
        private val onProgress: (Long, Long) -> Unit,
    ) : RequestBody() {
        override fun contentType(): MediaType? = mediaType

        override fun contentLength(): Long = runCatching {
            context.contentResolver.openAssetFileDescriptor(uri, "r")?.use { it.length }
        }.getOrNull() ?: -1L

        override fun writeTo(sink: BufferedSink) {
            val total = contentLength()
            val input = context.contentResolver.openInputStream(uri)
                ?: throw IOException("Não foi possível ler o arquivo.")
            input.source().use { source ->
                var sent = 0L
                while (true) {
                    val read = source.read(sink.buffer, 8192L)
                    if (read == -1L) break
                    sink.emit()
                    sent += read
                    onProgress(sent, total)
                }
            }
        }
    }
}
