/*
 * Describes an available Android update; any field missing from JSON falls back to version code 0,
 * empty strings, non-mandatory and no message.
 */
package br.com.mivolin.messenger.core.update

import kotlinx.serialization.Serializable

@Serializable
data class AndroidUpdateManifest(
    val versionCode: Int = 0,
    val versionName: String = "",
    val apkUrl: String = "",
    val mandatory: Boolean = false,
    val message: String? = null,
)
