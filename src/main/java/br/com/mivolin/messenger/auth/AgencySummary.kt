package br.com.mivolin.messenger.auth

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** Uma agência a que o usuário tem acesso, como listada no seletor. */
@Serializable
data class AgencySummary(
    @SerialName("agency_id") val agencyId: Int,
    val name: String,
    @SerialName("trade_name") val tradeName: String? = null,
    val slug: String? = null,
    @SerialName("is_active") val isActive: Boolean = true,
)

/** A agência efetiva da sessão. */
@Serializable
data class Agency(
    val id: Int,
    val name: String,
    val slug: String? = null,
)

/** Corpo de `POST /api/auth/context`: escolhe a agência da sessão. */
@Serializable
data class AgencyContextRequest(
    @SerialName("agency_id") val agencyId: Int,
)
