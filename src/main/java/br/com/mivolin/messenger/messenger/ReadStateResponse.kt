/*
 * Serializable wrapper for a seen_map of string keys to ints, which decodes as an empty map when
 * the field is absent.
 */
package br.com.mivolin.messenger.messenger

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class ReadStateResponse(
    @SerialName("seen_map") val seenMap: Map<String, Int> = emptyMap(),
)
