package br.com.mivolin.messenger.copilot

import kotlinx.serialization.Serializable

/**
 * An action the assistant offers with an answer; clicking it sends [label] as the message and
 * [id] as selected_action.
 */
@Serializable
data class CopilotSuggestedAction(
    val id: String,
    val label: String = id,
)
