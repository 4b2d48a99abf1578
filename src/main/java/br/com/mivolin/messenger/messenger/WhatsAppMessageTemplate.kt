package br.com.mivolin.messenger.messenger

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Modelo de mensagem do WhatsApp. body_text traz os placeholders {{1}}, {{2}}...; só modelos com
 * status "approved" são oferecidos para envio.
 */
@Serializable
data class WhatsAppMessageTemplate(
    val id: Int,
    val name: String = "",
    val language: String? = null,
    val category: String? = null,
    val status: String? = null,
    @SerialName("body_text") val bodyText: String? = null,
)
