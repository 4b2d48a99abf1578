package br.com.mivolin.messenger.copilot

/**
 * Defaults describe the state before anything loads: no turns, no conversation, nothing being
 * sent, and the history panel hidden.
 */
data class CopilotUiState(
    /** Null until it is known whether Copilot is enabled. */
    val enabled: Boolean? = null,
    val turns: List<CopilotTurn> = emptyList(),
    val sending: Boolean = false,
    /** The active Copilot conversation, or null if there is none. */
    val currentConversationId: String? = null,
    val error: String? = null,
    // ── Conversation history ─────────────────────────────────────────────────
    val conversations: List<CopilotConversationSummary> = emptyList(),
    val loadingHistory: Boolean = false,
    val showHistory: Boolean = false,
)
