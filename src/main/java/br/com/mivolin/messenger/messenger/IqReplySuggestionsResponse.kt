package br.com.mivolin.messenger.messenger

import kotlinx.serialization.Serializable

/** Sugestões de resposta da IQ para o lead aberto. */
@Serializable
data class IqReplySuggestionsResponse(
    val suggestions: List<String> = emptyList(),
)
