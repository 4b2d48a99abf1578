/*
 * Decodes the realtime token reply; fields missing from JSON become a null token and TTL (read
 * from ttl_seconds), with enabled false.
 */
package br.com.mivolin.messenger.core.network

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class RealtimeTokenResponse(
    val token: String? = null,
    @SerialName("ttl_seconds")
    val ttlSeconds: Int? = null,
    val enabled: Boolean = false,
)
