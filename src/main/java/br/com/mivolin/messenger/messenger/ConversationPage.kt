package br.com.mivolin.messenger.messenger

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** Uma página da conversa, em ordem cronológica; has_more indica mensagens mais antigas. */
@Serializable
data class ConversationPage(
    val messages: List<ConversationMessage> = emptyList(),
    @SerialName("has_more") val hasMore: Boolean = false,
)
