package br.com.mivolin.messenger.copilot

/**
 * One turn of a Copilot conversation, with the [suggestedActions] that come with it.
 */
data class CopilotTurn(
    val role: String,
    val content: String,
    val suggestedActions: List<CopilotSuggestedAction> = emptyList(),
    val pending: Boolean = false,
)
