/*
 * Same shape as SendMessageResponse: JSON provider_message_id fills providerMessageId, and either
 * absent key leaves its field null.
 */
package br.com.mivolin.messenger.messenger

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class SendTemplateResponse(
    val status: String? = null,
    @SerialName("provider_message_id")
    val providerMessageId: String? = null
)
