/*
 * Serializable request body for registering a device push token; channel and platform take
 * defaults when the constructor omits them.
 */
package br.com.mivolin.messenger.push

import kotlinx.serialization.Serializable

@Serializable
data class PushRegisterRequest(
    val channel: String = "native_app",
    val token: String,
    val platform: String = "android",
    val device_name: String,
    val user_agent: String,
    val app_version: String
)
