package br.com.mivolin.messenger.internal

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Um canal de departamento ou um chamado de suporte, como a lista do servidor o devolve.
 */
@Serializable
data class InternalConversation(
    val id: Int,
    val name: String? = null,
    @SerialName("unread_count") val unreadCount: Int? = null,
    @SerialName("support_subject") val supportSubject: String? = null,
    @SerialName("support_type") val supportType: String? = null,
    @SerialName("last_message_preview") val lastMessagePreview: String? = null,
    @SerialName("last_message_at") val lastMessageAt: String? = null,
)
