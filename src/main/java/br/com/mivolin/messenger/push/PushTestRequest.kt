/*
 * Serializable body naming the push test scenario, which defaults to "assigned".
 */
package br.com.mivolin.messenger.push

import kotlinx.serialization.Serializable

@Serializable
data class PushTestRequest(
    val scenario: String = "assigned",
)
