/*
 * Holds a decoded media-send reply; the null defaults let either key be missing from the JSON.
 */
package br.com.mivolin.messenger.messenger

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class SendMediaResponse(
    val status: String? = null,
    @SerialName("provider_message_id") val providerMessageId: String? = null,
)
