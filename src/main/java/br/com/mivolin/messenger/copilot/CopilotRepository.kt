package br.com.mivolin.messenger.copilot

import br.com.mivolin.messenger.core.network.ApiClient
import br.com.mivolin.messenger.core.network.ApiException
import br.com.mivolin.messenger.core.network.errorMessage
import retrofit2.Response

/**
 * Acesso HTTP ao Copilot; cada chamada vira um [Result] com a mensagem do servidor em caso de falha.
 */
class CopilotRepository(private val api: CopilotApi) {

    suspend fun fetchAiSettings(): Result<AiSettingsResponse> = call { api.aiSettings() }

    suspend fun chat(
        message: String,
        conversationId: String?,
        selectedAction: String? = null,
    ): Result<CopilotChatResponse> = call { api.chat(CopilotChatRequest(message, conversationId, selectedAction)) }

    suspend fun fetchConversations(): Result<List<CopilotConversationSummary>> = call { api.conversations() }

    suspend fun fetchConversation(id: Int): Result<CopilotConversationDetail> = call { api.conversation(id) }

    private suspend fun <T : Any> call(block: suspend () -> Response<T>): Result<T> = try {
        val resp = block()
        if (!resp.isSuccessful) throw ApiException(resp.errorMessage(ApiClient.json))
        Result.success(resp.body() ?: throw ApiException("Resposta vazia do servidor."))
    } catch (t: Throwable) {
        Result.failure(t)
    }
}
