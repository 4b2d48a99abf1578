/*
 * Request body carrying only the message text, serialized under the key body.
 */
package br.com.mivolin.messenger.internal

import kotlinx.serialization.Serializable

@Serializable
internal data class SendInternalMessageRequest(val body: String)
