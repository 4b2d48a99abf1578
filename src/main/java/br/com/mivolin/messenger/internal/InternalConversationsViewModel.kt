/*
 * Keeps one conversation list and one open conversation; the same code serves department channels
 * or support tickets depending on the InternalRepository it gets. onSessionChanged resets
 * everything when the authenticated agency changes and then loads the list. Selecting a
 * conversation clears its messages and loads them, older pages are prepended and sent messages are
 * appended. loadMoreMessages and sendText check that the same conversation is still selected
 * before touching messages. The new-ticket form keeps its own fields and error alongside the
 * shared error.
 */
package br.com.mivolin.messenger.internal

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
 * Lista e conversa aberta de Grupos ou de Suporte; o repositório decide qual das duas.
 */
class InternalConversationsViewModel(
    internal val repository: InternalRepository,
) : ViewModel() {
    /**
     * Internal rather than private, so other code in the module can update the state directly.
     */
    internal val _uiState = MutableStateFlow(InternalConversationsUiState())
    val uiState: StateFlow<InternalConversationsUiState> = _uiState.asStateFlow()

    /**
     * Compared on each session change to tell a new agency apart from a refresh of the same one.
     */
    private var currentAgencyId: Int? = null

    fun onSessionChanged(authState: AuthState?) {
        val agencyId = authState?.takeIf { it.authenticated }?.effectiveAgencyId
        // Example: signing out, or having no agency chosen, clears the list and the open
        // conversation without any network call.
        if (agencyId == null) {
            currentAgencyId = null
            _uiState.value = InternalConversationsUiState()
            return
        }
        // Same agency again (a session refresh) keeps the list and the open conversation.
        if (agencyId != currentAgencyId) {
            // Moving from agency 3 to 4 wipes the state before the reload, so no conversation from
            // agency 3 stays on screen.
            currentAgencyId = agencyId
            _uiState.value = InternalConversationsUiState()
            refreshList()
        }
    }

    fun refreshList() {
        viewModelScope.launch {
            // The loading flag is set inside the coroutine, so it turns on when the coroutine
            // starts rather than at the call.
            _uiState.update { it.copy(loadingList = true, error = null) }
            repository.fetchConversations()
                .onSuccess { conversations ->
                    _uiState.update { it.copy(loadingList = false, conversations = conversations, error = null) }
                }
                .onFailure { throwable ->
                    _uiState.update {
                        it.copy(loadingList = false, error = throwable.message ?: "Falha ao carregar conversas.")
                    }
                }
        }
    }

    fun selectConversation(id: Int) {
        // Messages are cleared first so the previous conversation's messages never show under the
        // new id.
        _uiState.update { it.copy(selectedConversationId = id, messages = emptyList(), error = null) }
        viewModelScope.launch { loadMessages(silent = false, conversationId = id) }
    }

    fun closeConversation() {
        _uiState.update { it.copy(selectedConversationId = null, messages = emptyList(), error = null) }
        refreshList()
    }

    fun refreshMessages() {
        // This is the quiet path, with silent = true, and it does nothing when no conversation is
        // open.
        val id = _uiState.value.selectedConversationId ?: return
        viewModelScope.launch { loadMessages(silent = true, conversationId = id) }
    }

    /** Loads the page before the oldest message shown and puts it above. */
    fun loadMoreMessages() {
        val state = _uiState.value
        val id = state.selectedConversationId ?: return
        // With no messages loaded there is no id to page back from, so nothing happens.
        val oldestId = state.messages.firstOrNull()?.id ?: return
        // Only one older page is fetched at a time.
        if (state.messagesLoading) return
        viewModelScope.launch {
            _uiState.update { it.copy(messagesLoading = true, error = null) }
            // If the user switched conversations in the meantime, the returned page is discarded
            // and only the flag is cleared.
            repository.fetchMessages(id, beforeId = oldestId)
                .onSuccess { older ->
                    _uiState.update { current ->
                        if (current.selectedConversationId == id) {
                            // The page is reversed before it is prepended: current [10, 11] plus a
                            // page [9, 8] gives [8, 9, 10, 11]. distinctBy keeps the first copy of
                            // any id that appears twice.
                            current.copy(
                                messagesLoading = false,
                                messages = (older.asReversed() + current.messages).distinctBy { it.id },
                            )
                        } else current.copy(messagesLoading = false)
                    }
                }
                .onFailure { throwable ->
                    _uiState.update {
                        it.copy(messagesLoading = false, error = throwable.message ?: "Falha ao carregar mensagens.")
                    }
                }
        }
    }

    fun sendText(text: String) {
        val body = text.trim()
        val id = _uiState.value.selectedConversationId ?: return
        // A blank body or a send already in flight ends the call without a request.
        if (body.isEmpty() || _uiState.value.sending) return
        viewModelScope.launch {
            _uiState.update { it.copy(sending = true, error = null) }
            repository.sendText(id, body)
                .onSuccess { message ->
                    _uiState.update {
                        // The returned message is appended only if its conversation is still open.
                        if (it.selectedConversationId == id) {
                            it.copy(sending = false, messages = it.messages + message)
                        } else it.copy(sending = false)
                    }
                }
                .onFailure { throwable ->
                    _uiState.update {
                        it.copy(sending = false, error = throwable.message ?: "Falha ao enviar mensagem.")
                    }
                }
        }
    }

    /** Marks the newest message read on the server and clears the conversation's unread count. */
    internal suspend fun markAsRead(conversationId: Int, messages: List<InternalMessage>) {
        // An empty list skips the server call.
        val lastId = messages.lastOrNull()?.id ?: return
        // The local unread count drops to 0 only after the server accepts the mark.
        repository.markRead(conversationId, lastId).onSuccess {
            _uiState.update { state ->
                state.copy(
                    conversations = state.conversations.map {
                        if (it.id == conversationId) it.copy(unreadCount = 0) else it
                    },
                )
            }
        }
    }

    // ── Novo chamado (Suporte) ──
    fun openNewTicketForm() {
        // Opening the form always starts with an empty subject and no type.
        _uiState.update {
            it.copy(
                showNewTicketForm = true,
                newTicketSubject = "",
                newTicketType = null,
                newTicketLoading = false,
                newTicketError = null,
            )
        }
    }

    fun closeNewTicketForm() {
        _uiState.update { it.copy(showNewTicketForm = false, newTicketLoading = false, newTicketError = null) }
    }

    fun updateNewTicketSubject(subject: String) {
        // Editing the subject clears any previous validation or server error.
        _uiState.update { it.copy(newTicketSubject = subject, newTicketError = null) }
    }

    fun updateNewTicketType(type: SupportTicketType?) {
        _uiState.update { it.copy(newTicketType = type) }
    }

    fun createSupportTicket() {
        val state = _uiState.value
        val subject = state.newTicketSubject.trim()
        // A create already in flight ignores further taps.
        if (state.newTicketLoading) return
        if (subject.isEmpty()) {
            // Validation errors go to newTicketError, not to the shared error.
            _uiState.update { it.copy(newTicketError = "Informe o assunto.") }
            return
        }
        viewModelScope.launch {
            _uiState.update { it.copy(newTicketLoading = true, newTicketError = null) }
            // The type is sent as its wireName, or null when none was chosen; state is the
            // snapshot taken before launching.
            repository.createSupportTicket(subject, state.newTicketType?.wireName)
                .onSuccess { ticket ->
                    // The new ticket opens as the selected conversation.
                    _uiState.update {
                        // Resets the form and puts the new ticket first, after removing any
                        // existing entry with its id so it never appears twice.
                        it.copy(
                            showNewTicketForm = false,
                            newTicketLoading = false,
                            newTicketSubject = "",
                            newTicketType = null,
                            conversations = listOf(ticket) + it.conversations.filter { c -> c.id != ticket.id },
                            selectedConversationId = ticket.id,
                            messages = emptyList(),
                        )
                    }
                    // onSuccess is inline, so this suspend call runs in the same coroutine, right
                    // after the ticket is selected.
                    loadMessages(silent = false, conversationId = ticket.id)
                }
                .onFailure { throwable ->
                    _uiState.update {
                        it.copy(newTicketLoading = false, newTicketError = throwable.message ?: "Falha ao criar chamado.")
                    }
                }
        }
    }

    companion object {
        /**
         * Ignores modelClass and always builds an InternalConversationsViewModel on the given
         * repository.
         */
        fun factory(repository: InternalRepository): ViewModelProvider.Factory = object : ViewModelProvider.Factory {
            @Suppress("UNCHECKED_CAST")
            override fun <T : ViewModel> create(modelClass: Class<T>): T =
                InternalConversationsViewModel(repository) as T
        }
    }
}
