package br.com.mivolin.messenger.messenger

import kotlinx.serialization.Serializable

/** Atendente para quem um atendimento pode ser transferido; só os ativos são listados. */
@Serializable
data class TransferTarget(
    val id: Int,
    val name: String = "",
    val email: String? = null,
    val active: Boolean = true,
)
