/*
 * Holds one chat request for kotlinx.serialization, with the two optional fields under snake_case
 * keys.
 */
package br.com.mivolin.messenger.copilot

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Both optional fields default to null, so only the message is required.
 */
@Serializable
data class CopilotChatRequest(
    val message: String,
    @SerialName("conversation_id")
    val conversationId: String? = null,
    @SerialName("selected_action")
    val selectedAction: String? = null
)
