package br.com.mivolin.messenger.messenger

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Mídia anexada a uma mensagem. media_kind é "image", "video", "audio" ou "document"; media_url
 * é a URL servida pela API (ou o URI local numa bolha otimista).
 */
@Serializable
data class MessageMedia(
    @SerialName("media_kind") val mediaKind: String? = null,
    @SerialName("file_name") val fileName: String? = null,
    @SerialName("media_url") val mediaUrl: String? = null,
    @SerialName("mime_type") val mimeType: String? = null,
)
