/*
 * Serializable credentials pair holding an email and a password.
 */
package br.com.mivolin.messenger.auth

import kotlinx.serialization.Serializable

@Serializable
data class LoginRequest(
    val email: String,
    val password: String
)
