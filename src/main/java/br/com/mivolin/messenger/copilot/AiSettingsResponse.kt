/*
 * Decodes the AI settings payload, with defaults so that absent keys decode as disabled.
 */
package br.com.mivolin.messenger.copilot

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class AiSettingsResponse(
    @SerialName("copilot_enabled") val copilotEnabled: Boolean = false,
    @SerialName("copilot_mode") val copilotMode: String? = null
) {
    /**
     * True when the flag is set or the mode is exactly "v4"; a null mode counts as false.
     */
    val enabled: Boolean get() = copilotEnabled || copilotMode == "v4"
}
