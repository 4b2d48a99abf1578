/*
 * Payload with a single text field, made serializable by kotlinx.serialization.
 */
package br.com.mivolin.messenger.messenger

import kotlinx.serialization.Serializable

@Serializable
data class SendTextRequest(
    val text: String,
)
