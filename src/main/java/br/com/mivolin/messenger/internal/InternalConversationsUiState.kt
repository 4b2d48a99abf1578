/*
 * Holds the immutable screen state for internal conversations: the list, the selected
 * conversation's messages, and the inline ticket form.
 */
package br.com.mivolin.messenger.internal

/**
 * Separate loading flags let each request progress on its own, and ticket-form errors stay apart
 * from the screen error.
 */
data class InternalConversationsUiState(
    val loadingList: Boolean = false,
    val messagesLoading: Boolean = false,
    val sending: Boolean = false,
    val conversations: List<InternalConversation> = emptyList(),
    val selectedConversationId: Int? = null,
    val messages: List<InternalMessage> = emptyList(),
    val error: String? = null,
    // State of the "create ticket" inline form.
    val showNewTicketForm: Boolean = false,
    val newTicketSubject: String = "",
    val newTicketType: SupportTicketType? = null,
    val newTicketLoading: Boolean = false,
    val newTicketError: String? = null,
)
