/*
 * Serializable payload of an action string and an optional atendente_user_id, which defaults to
 * null when omitted.
 */
package br.com.mivolin.messenger.messenger

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class ReassignAttendantRequest(
    val action: String,
    @SerialName("atendente_user_id") val atendenteUserId: Int? = null,
)
