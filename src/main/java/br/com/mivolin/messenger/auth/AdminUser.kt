/*
 * Serializable admin user record; role and avatar may be missing, and the avatar is read from the
 * serial name avatar_url.
 */
package br.com.mivolin.messenger.auth

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class AdminUser(
    val id: Int,
    val name: String,
    val email: String,
    val role: String? = null,
    @SerialName("avatar_url") val avatarUrl: String? = null,
)
