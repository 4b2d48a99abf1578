package br.com.mivolin.messenger.messenger

import kotlinx.serialization.Serializable

/** Etiqueta de um lead; color é um hex (#RRGGBB) ou nulo. */
@Serializable
data class LeadLabel(
    val id: Int? = null,
    val name: String = "",
    val color: String? = null,
)
