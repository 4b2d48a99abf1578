/*
 * Holds a stage-change reply decoded from JSON with snake_case keys.
 */
package br.com.mivolin.messenger.messenger

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Every field defaults to null, so JSON missing any key still decodes.
 */
@Serializable
data class ChangeStageResponse(
    val status: String? = null,
    @SerialName("stage_id") val stageId: Int? = null,
    @SerialName("pipeline_id") val pipelineId: Int? = null,
)
