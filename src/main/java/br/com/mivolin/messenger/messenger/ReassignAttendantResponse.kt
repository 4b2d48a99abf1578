/*
 * Holds a decoded reassignment reply; SerialName maps the snake_case keys, and null defaults let
 * any key be absent from the JSON.
 */
package br.com.mivolin.messenger.messenger

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class ReassignAttendantResponse(
    @SerialName("lead_id") val leadId: Int? = null,
    @SerialName("atendente_user_id") val atendenteUserId: Int? = null,
    @SerialName("team_id") val teamId: Int? = null,
    val action: String? = null,
)
