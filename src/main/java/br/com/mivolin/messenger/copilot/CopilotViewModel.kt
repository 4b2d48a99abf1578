/*
 * Drives the Copilot chat and its history panel. onSessionChanged wipes the state when the
 * authenticated agency changes and reads whether the assistant is enabled. send appends the user
 * turn and a pending placeholder, then replaces the placeholder with the reply or drops it on
 * failure. History calls share the loadingHistory flag and the error field with the chat. All
 * state sits in one StateFlow updated through copy, so each change keeps every field it does not
 * name.
 */
package br.com.mivolin.messenger.copilot

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import br.com.mivolin.messenger.auth.AuthState
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * Copilot chat and history in one StateFlow. A new session or agency starts from an empty state.
 */
class CopilotViewModel(private val repository: CopilotRepository) : ViewModel() {
    private val _uiState = MutableStateFlow(CopilotUiState())
    val uiState: StateFlow<CopilotUiState> = _uiState.asStateFlow()

    /**
     * Holds the last agency seen by onSessionChanged; it is null while signed out.
     */
    private var currentAgencyId: Int? = null

    /** Reads /api/dashboard/ai-settings into [CopilotUiState.enabled]; a failure counts as off. */
    fun onSessionChanged(authState: AuthState?) {
        // An unauthenticated AuthState counts the same as a null one.
        val agencyId = authState?.takeIf { it.authenticated }?.effectiveAgencyId
        // Example: going from agency 5 to 5 keeps the turns, while 5 to 7, or 5 to signed out,
        // wipes them. The settings fetch below still runs on every call that has an agency, even
        // an unchanged one.
        if (agencyId != currentAgencyId) {
            currentAgencyId = agencyId
            _uiState.value = CopilotUiState()
        }
        if (agencyId == null) return
        viewModelScope.launch {
            // map keeps only the flag, and getOrDefault turns any failure into false.
            val enabled = repository.fetchAiSettings().map { it.enabled }.getOrDefault(false)
            _uiState.update { it.copy(enabled = enabled) }
        }
    }

    fun sendMessage(text: String) = send(text, selectedAction = null)

    /** The action's label becomes the user turn; its id goes back as selected_action. */
    fun onSuggestedAction(action: CopilotSuggestedAction) = send(action.label, selectedAction = action.id)

    private fun send(text: String, selectedAction: String?) {
        val message = text.trim()
        // Blank text is dropped, and a send while another is pending is ignored, so at most one
        // pending placeholder exists at a time.
        if (message.isBlank() || _uiState.value.sending) return
        // Read before launching, so the request continues the conversation that was open when the
        // user sent it.
        val conversationId = _uiState.value.currentConversationId
        // The user turn and an empty pending assistant turn are added in one update, so both show
        // before the network returns.
        _uiState.update {
            it.copy(
                sending = true,
                error = null,
                turns = it.turns + CopilotTurn(role = "user", content = message) +
                    CopilotTurn(role = "assistant", content = "", pending = true),
            )
        }
        viewModelScope.launch {
            repository.chat(message, conversationId, selectedAction)
                .onSuccess { response ->
                    _uiState.update {
                        // A reply without conversationId keeps the current id. filterNot removes
                        // the placeholder, so [u1, a1, u2, pending] becomes [u1, a1, u2, answer].
                        it.copy(
                            sending = false,
                            currentConversationId = response.conversationId ?: it.currentConversationId,
                            turns = it.turns.filterNot { turn -> turn.pending } +
                                CopilotTurn(role = "assistant", content = response.answer, suggestedActions = response.suggestedActions),
                        )
                    }
                }
                .onFailure { throwable ->
                    // The user turn stays; only the pending answer goes.
                    _uiState.update {
                        // Falls back to a fixed Portuguese message when the exception carries
                        // none.
                        it.copy(
                            sending = false,
                            turns = it.turns.filterNot { turn -> turn.pending },
                            error = throwable.message ?: "Falha ao falar com o Copilot.",
                        )
                    }
                }
        }
    }

    fun openHistory() {
        _uiState.update { it.copy(showHistory = true) }
        // The list is fetched again each time the history is opened.
        refreshHistory()
    }

    /**
     * Closing the history also clears any error shown there.
     */
    fun closeHistory() = _uiState.update { it.copy(showHistory = false, error = null) }

    fun refreshHistory() {
        _uiState.update { it.copy(loadingHistory = true, error = null) }
        viewModelScope.launch {
            repository.fetchConversations()
                .onSuccess { list -> _uiState.update { it.copy(loadingHistory = false, conversations = list) } }
                .onFailure { throwable ->
                    _uiState.update {
                        it.copy(loadingHistory = false, error = throwable.message ?: "Falha ao carregar o histórico.")
                    }
                }
        }
    }

    /** Opens a past conversation in the chat; later messages continue it. */
    fun loadConversation(id: Int) {
        // Uses the same loadingHistory flag as the list fetch.
        _uiState.update { it.copy(loadingHistory = true, error = null) }
        viewModelScope.launch {
            repository.fetchConversation(id)
                .onSuccess { detail ->
                    _uiState.update {
                        // The Int id becomes the String id that chat sends, so the next message
                        // continues this conversation. The loaded turns replace whatever the chat
                        // held.
                        it.copy(
                            loadingHistory = false,
                            showHistory = false,
                            currentConversationId = detail.id.toString(),
                            turns = detail.messages.map { m -> CopilotTurn(m.role, m.content, m.suggestedActions) },
                        )
                    }
                }
                .onFailure { throwable ->
                    _uiState.update {
                        it.copy(loadingHistory = false, error = throwable.message ?: "Falha ao abrir a conversa.")
                    }
                }
        }
    }

    /**
     * Clears only the chat; enabled and the fetched history list are kept.
     */
    fun newConversation() = _uiState.update {
        it.copy(turns = emptyList(), currentConversationId = null, error = null, showHistory = false)
    }

    companion object {
        /**
         * Ignores modelClass and always builds a CopilotViewModel.
         */
        fun factory(repository: CopilotRepository): ViewModelProvider.Factory = object : ViewModelProvider.Factory {
            @Suppress("UNCHECKED_CAST")
            override fun <T : ViewModel> create(modelClass: Class<T>): T = CopilotViewModel(repository) as T
        }
    }
}
