/*
 * Holds one pipeline stage decoded by kotlinx.serialization, mapping snake_case JSON keys to these
 * properties; an absent optional key takes its declared default.
 */
package br.com.mivolin.messenger.messenger

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Only id and name lack defaults, so decoding JSON without either fails.
 */
@Serializable
data class PipelineStage(
    val id: Int,
    val name: String,
    @SerialName("order_index")  val orderIndex: Int? = null,
    @SerialName("is_won")       val isWon: Boolean = false,
    @SerialName("is_lost")      val isLost: Boolean = false,
    val color: String? = null,
    val active: Boolean = true,
    @SerialName("pipeline_id")  val pipelineId: Int? = null,
    @SerialName("pipeline_name") val pipelineName: String? = null,
)
