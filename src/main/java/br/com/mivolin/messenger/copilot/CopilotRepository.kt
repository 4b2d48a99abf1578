package br.com.mivolin.messenger.copilot

import br.com.mivolin.messenger.core.network.apiCall

/**
 * Acesso HTTP ao Copilot; cada chamada vira um [Result] com a mensagem do servidor em caso de falha.
 */
class CopilotRepository(private val api: CopilotApi) {

    suspend fun fetchAiSettings(): Result<AiSettingsResponse> = apiCall { api.aiSettings() }

    suspend fun chat(
        message: String,
        conversationId: String?,
        selectedAction: String? = null,
    ): Result<CopilotChatResponse> = apiCall { api.chat(CopilotChatRequest(message, conversationId, selectedAction)) }

    suspend fun fetchConversations(): Result<List<CopilotConversationSummary>> = apiCall { api.conversations() }

    suspend fun fetchConversation(id: Int): Result<CopilotConversationDetail> = apiCall { api.conversation(id) }
}
