/*
 * Describes a copilot chat reply read from JSON by kotlinx.serialization, with snake_case keys
 * mapped to camelCase properties.
 */
package br.com.mivolin.messenger.copilot

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Every property has a default, so a reply missing any key still decodes, and a missing answer
 * becomes an empty string.
 */
@Serializable
data class CopilotChatResponse(
    val answer: String = "",
    @SerialName("conversation_id")
    val conversationId: String? = null,
    @SerialName("suggested_actions")
    val suggestedActions: List<CopilotSuggestedAction> = emptyList(),
    @SerialName("response_mode")
    val responseMode: String? = null,
    @SerialName("message_id")
    val messageId: Int? = null,
    val engine: String? = null,
    val confidence: String? = null,
)
