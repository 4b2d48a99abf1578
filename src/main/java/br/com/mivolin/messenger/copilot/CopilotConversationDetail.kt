package br.com.mivolin.messenger.copilot

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** A past Copilot conversation with its turns, oldest first. */
@Serializable
data class CopilotConversationDetail(
    val id: Int,
    val title: String? = null,
    val messages: List<CopilotConversationMessage> = emptyList(),
)

/** One stored turn; role is "user" or "assistant". */
@Serializable
data class CopilotConversationMessage(
    val role: String,
    val content: String = "",
    @SerialName("suggested_actions")
    val suggestedActions: List<CopilotSuggestedAction> = emptyList(),
)
