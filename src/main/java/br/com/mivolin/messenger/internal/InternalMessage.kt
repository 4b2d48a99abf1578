package br.com.mivolin.messenger.internal

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Uma mensagem de conversa interna; o autor é um admin da agência ou do suporte.
 */
@Serializable
data class InternalMessage(
    val id: Int,
    val body: String? = null,
    @SerialName("author_id") val authorId: Int? = null,
    @SerialName("author_name") val authorName: String? = null,
    @SerialName("created_at") val createdAt: String? = null,
)
