/*
 * Serializable outcome of one native push attempt; missing fields decode as false or null.
 */
package br.com.mivolin.messenger.push

import kotlinx.serialization.Serializable

@Serializable
data class PushTestResultItem(
  val success: Boolean = false,
  val error: String? = null,
  val mode: String? = null,
)
