/*
 * Serializable pair of status and provider_message_id, the JSON key that fills providerMessageId;
 * either key may be absent, leaving that field null.
 */
package br.com.mivolin.messenger.messenger

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class SendMessageResponse(
    val status: String? = null,
    @SerialName("provider_message_id")
    val providerMessageId: String? = null
)
