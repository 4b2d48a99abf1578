/*
 * Decoded reply to a mark-as-read call, giving a success flag, the conversation id and the last
 * read message id.
 */
package br.com.mivolin.messenger.internal

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Every field has a default, so an absent key decodes to false or null.
 */
@Serializable
data class MarkInternalReadResponse(
    val ok: Boolean = false,
    @SerialName("conversation_id") val conversationId: Int? = null,
    @SerialName("last_read_message_id") val lastReadMessageId: Int? = null,
)
