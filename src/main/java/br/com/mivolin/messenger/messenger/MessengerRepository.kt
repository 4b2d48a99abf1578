/*
 * Wraps each MessengerApi endpoint in apiCall so that callers receive a Result, and most methods
 * only build a request object and pass their arguments through. sendMedia is the one path that
 * does extra work. It streams the content at a Uri through the nested UriRequestBody, wraps it as
 * the multipart part named "file", adds an optional caption part and reports upload progress
 * through a callback. The Context is used only by that body, to reach the ContentResolver for the
 * file's length and bytes.
 */
package br.com.mivolin.messenger.messenger

import android.content.Context
import android.net.Uri

import br.com.mivolin.messenger.core.network.apiCall

import java.io.IOException
import okhttp3.MediaType
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import okio.BufferedSink
import okio.source

/**
 * Acesso HTTP à caixa de entrada e às conversas; toda chamada devolve [Result], com status
 * não-2xx e body nulo como [ApiException].
 */
class MessengerRepository(
    private val api: MessengerApi,
    private val context: Context,
) {
    suspend fun fetchInboxLeads(): Result<List<InboxLead>> = apiCall { api.inbox() }

    /**
     * Both arguments are forwarded unchanged. beforeId stays null unless the caller passes a
     * cursor, and limit defaults to 50. Note that api.messages takes them in the order leadId,
     * limit, beforeId, which differs from this method's parameter order.
     */
    suspend fun fetchConversationPage(leadId: Int, beforeId: Int? = null, limit: Int = 50): Result<ConversationPage> =
        apiCall { api.messages(leadId, limit, beforeId) }

    suspend fun sendText(leadId: Int, text: String): Result<SendMessageResponse> =
        apiCall { api.sendText(leadId, SendTextRequest(text)) }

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
    ): Result<SendMediaResponse> = apiCall {
        // An invalid mimeType does not throw. toMediaTypeOrNull returns null, so contentType()
        // reports no media type for the file part.
        val body = UriRequestBody(context, uri, mimeType.toMediaTypeOrNull(), onProgress)
        // The field name "file" and fileName go into the part's Content-Disposition header,
        // alongside the streaming body.
        val file = MultipartBody.Part.createFormData("file", fileName, body)
        // A blank caption becomes null, so no caption part is sent. For example, "  " sends
        // nothing, while " oi " is sent untrimmed as text/plain.
        val captionPart = caption.takeIf { it.isNotBlank() }?.toRequestBody("text/plain".toMediaTypeOrNull())
        api.sendMedia(leadId, file, captionPart)
    }

    suspend fun markRead(leadId: Int, lastSeenInboundId: Int): Result<ReadStateResponse> =
        apiCall { api.markRead(ReadStateRequest(leadId, lastSeenInboundId)) }

    suspend fun closeAttendance(leadId: Int): Result<Unit> = apiCall { api.closeAttendance(leadId) }

    suspend fun reopenClosure(leadId: Int): Result<Unit> = apiCall { api.reopenClosure(leadId) }

    suspend fun fetchPipelineStages(): Result<List<PipelineStage>> = apiCall { api.pipelineStages() }

    suspend fun changeLeadStage(leadId: Int, stageId: Int): Result<ChangeStageResponse> =
        apiCall { api.changeStage(leadId, ChangeStageRequest(stageId)) }

    suspend fun fetchTransferTargets(): Result<List<TransferTarget>> = apiCall { api.attendants() }

    /**
     * This method and transferTo call the same endpoint and differ only in the action string.
     * "assign_me" carries no user id; "transfer" carries the target attendant's id.
     */
    suspend fun assignToMe(leadId: Int): Result<ReassignAttendantResponse> =
        apiCall { api.reassignAttendant(leadId, ReassignAttendantRequest("assign_me")) }

    suspend fun transferTo(leadId: Int, attendantUserId: Int): Result<ReassignAttendantResponse> =
        apiCall { api.reassignAttendant(leadId, ReassignAttendantRequest("transfer", attendantUserId)) }

    suspend fun fetchWhatsAppTemplates(): Result<List<WhatsAppMessageTemplate>> = apiCall { api.whatsAppTemplates() }

    /**
     * params is passed through as is, so null and an empty list reach SendTemplateRequest as
     * different values.
     */
    suspend fun sendTemplate(leadId: Int, templateId: Int, params: List<String>?): Result<SendTemplateResponse> =
        apiCall { api.sendTemplate(leadId, templateId, SendTemplateRequest(params)) }

    suspend fun fetchIqReplySuggestions(leadId: Int): Result<IqReplySuggestionsResponse> =
        apiCall { api.iqReplySuggestions(leadId) }

    /** Corpo que lê o URI pelo ContentResolver e conta os bytes escritos. */
    private class UriRequestBody(
        private val context: Context,
        private val uri: Uri,
        private val mediaType: MediaType?,
        private val onProgress: (Long, Long) -> Unit,
    ) : RequestBody() {
        override fun contentType(): MediaType? = mediaType

        /**
         * The size comes from the asset file descriptor, which is closed by use. Any exception or
         * a null descriptor gives -1, OkHttp's value for an unknown length. The same -1 later
         * becomes the total passed to onProgress.
         */
        override fun contentLength(): Long = runCatching {
            context.contentResolver.openAssetFileDescriptor(uri, "r")?.use { it.length }
        }.getOrNull() ?: -1L

        override fun writeTo(sink: BufferedSink) {
            // The length is recomputed here with the same rule as the header, so the progress
            // total matches what OkHttp was told, including -1 when the size is unknown.
            val total = contentLength()
            // A null stream from the resolver becomes an IOException, which aborts writing the
            // request body.
            val input = context.contentResolver.openInputStream(uri)
                ?: throw IOException("Não foi possível ler o arquivo.")
            input.source().use { source ->
                var sent = 0L
                while (true) {
                    // Reads at most 8192 bytes straight into the sink's own buffer, so no separate
                    // copy array is needed. A return of -1 marks end of stream and ends the loop.
                    val read = source.read(sink.buffer, 8192L)
                    if (read == -1L) break
                    // emit flushes each chunk onward before the next read, so buffered data stays
                    // around one chunk instead of the whole file, and sent counts bytes handed
                    // off.
                    sink.emit()
                    sent += read
                    // Called once per chunk, on the thread that writes the body. For example, a
                    // 20000-byte file reports (8192, 20000), (16384, 20000) and then (20000,
                    // 20000).
                    onProgress(sent, total)
                }
            }
        }
    }
}
