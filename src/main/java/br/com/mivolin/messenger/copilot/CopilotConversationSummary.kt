package br.com.mivolin.messenger.copilot

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** One row of the Copilot history list. */
@Serializable
data class CopilotConversationSummary(
    val id: Int,
    val title: String? = null,
    @SerialName("updated_at") val updatedAt: String? = null,
    @SerialName("message_count") val messageCount: Int = 0,
)
