package br.com.mivolin.messenger.auth

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * AuthState — estado de autenticação serializável.
 */
@Serializable
data class AuthState(
    val authenticated: Boolean = false,
    val admin: AdminUser? = null,
    val agency: Agency? = null,
    @SerialName("effective_agency_id") val effectiveAgencyId: Int? = null,
    val agencies: List<AgencySummary> = emptyList(),
)
