/*
 * Holds the optional message id, serialized as message_id, for a mark-as-read request.
 */
package br.com.mivolin.messenger.internal

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
internal data class MarkInternalReadRequest(
    @SerialName("message_id") val messageId: Int? = null,
)
