/*
 * Serializable request to unregister a push token; only token has no default value.
 */
package br.com.mivolin.messenger.push

import kotlinx.serialization.Serializable

@Serializable
data class PushUnregisterRequest(
  val channel: String = "native_app",
  val token: String,
)
