/*
 * Serializable error body whose optional detail message defaults to null.
 */
package br.com.mivolin.messenger.auth

import kotlinx.serialization.Serializable

@Serializable
data class ApiError(val detail: String? = null)
