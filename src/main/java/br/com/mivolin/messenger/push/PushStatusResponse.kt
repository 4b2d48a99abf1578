/*
 * Decodes a push status payload with kotlinx.serialization, mapping snake_case JSON keys such as
 * my_devices onto camelCase properties.
 */
package br.com.mivolin.messenger.push

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Each field has a default, so missing keys decode to false, zero, null or an empty list.
 */
@Serializable
data class PushStatusResponse(
    val configured: Boolean = false,
    @SerialName("my_devices") val myDevices: Int = 0,
    @SerialName("mobile_devices") val mobileDevices: Int = 0,
    @SerialName("my_mobile_devices") val myMobileDevices: Int = 0,
    @SerialName("mobile_configured") val mobileConfigured: Boolean = false,
    @SerialName("mobile_mode") val mobileMode: String? = null,
    @SerialName("mobile_config_reasons") val mobileConfigReasons: List<String> = emptyList(),
    @SerialName("mobile_config_error") val mobileConfigError: String? = null,
)
