/*
 * Serializable push-registration reply; ok decodes as false when the field is absent.
 */
package br.com.mivolin.messenger.push

import kotlinx.serialization.Serializable

@Serializable
data class PushRegisterResponse(
    val ok: Boolean = false
)
