/*
 * Serializable payload pairing a lead id with the last seen inbound id, under the JSON keys
 * lead_id and last_seen_inbound_id.
 */
package br.com.mivolin.messenger.messenger

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class ReadStateRequest(
    @SerialName("lead_id") val leadId: Int,
    @SerialName("last_seen_inbound_id") val lastSeenInboundId: Int,
)
