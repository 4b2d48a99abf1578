/*
 * Serializable request body for opening a support ticket, where the ticket type is optional.
 */
package br.com.mivolin.messenger.internal

import kotlinx.serialization.Serializable

@Serializable
internal data class CreateSupportTicketRequest(
    val subject: String,
    val type: String? = null,
)
