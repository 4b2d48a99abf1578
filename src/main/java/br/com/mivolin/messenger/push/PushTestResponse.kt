/*
 * Serializable push-test reply: overall ok flag plus per-item native results, defaulting when
 * absent.
 */
package br.com.mivolin.messenger.push

import kotlinx.serialization.Serializable

@Serializable
data class PushTestResponse(
  val ok: Boolean = false,
  val native: List<PushTestResultItem> = emptyList(),
)
