/*
 * Request body carrying the chosen stage id as stage_id.
 */
package br.com.mivolin.messenger.messenger

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class ChangeStageRequest(
    @SerialName("stage_id") val stageId: Int,
)
