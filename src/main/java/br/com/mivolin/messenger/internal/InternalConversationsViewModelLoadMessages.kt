package br.com.mivolin.messenger.internal

import kotlinx.coroutines.flow.update

/**
 * Silent refreshes skip the loading flag and error reset, so the list doesn't flicker while
 * polling.
 */
internal suspend fun InternalConversationsViewModel.loadMessages(silent: Boolean, conversationId: Int) {
    if (!silent) {
        _uiState.update { it.copy(messagesLoading = true, error = null) }
    }
    repository.fetchMessages(conversationId)
        .onSuccess { messages ->
            // Shown in reverse of the fetched order
            val ordered = messages.asReversed()
            // Results are dropped if the user switched conversations during the fetch.
            _uiState.update { state ->
                if (state.selectedConversationId == conversationId) {
                    // Older pages already loaded stay above the fresh newest page.
                    val kept = state.messages.filter { old -> ordered.isNotEmpty() && old.id < ordered.first().id }
                    state.copy(messagesLoading = false, messages = kept + ordered, error = null)
                } else state
            }
            // Runs even when the state update was skipped.
            markAsRead(conversationId, ordered)
        }
        .onFailure { throwable ->
            _uiState.update {
                // Failure clears loading and sets an error even on silent refreshes.
                it.copy(
                    messagesLoading = false, error = throwable.message ?: "Falha ao carregar mensagens."
                )
            }
        }
}
