package br.com.mivolin.messenger.messenger

import java.util.Locale

/**
 * Não lido quando marcado manualmente ou quando o último inbound é mais novo que o último visto
 * segundo o servidor.
 */
fun isLeadUnread(lead: InboxLead, manualUnread: Set<Int>): Boolean {
    if (lead.id in manualUnread) return true
    val lastInbound = lead.lastInboundMessageId ?: return false
    return lastInbound > (lead.serverSeenInboundId ?: 0)
}

private val TEMPLATE_VARIABLE = Regex("""\{\{\s*(\d+)\s*\}\}""")

/** Maior N entre os placeholders {{N}} do texto (0 sem placeholders). */
fun countTemplateVariables(bodyText: String?): Int =
    TEMPLATE_VARIABLE.findAll(bodyText.orEmpty()).mapNotNull { it.groupValues[1].toIntOrNull() }.maxOrNull() ?: 0

/** Limites de tamanho do WhatsApp por tipo de mídia. */
fun mediaSizeLimitBytes(kind: StagedMediaKind): Long = when (kind) {
    StagedMediaKind.IMAGE -> 5L * 1024 * 1024
    StagedMediaKind.VIDEO -> 16L * 1024 * 1024
    StagedMediaKind.AUDIO -> 16L * 1024 * 1024
    StagedMediaKind.DOCUMENT -> 100L * 1024 * 1024
}

private fun kindLabel(kind: StagedMediaKind): String = when (kind) {
    StagedMediaKind.IMAGE -> "imagens"
    StagedMediaKind.VIDEO -> "vídeos"
    StagedMediaKind.AUDIO -> "áudios"
    StagedMediaKind.DOCUMENT -> "documentos"
}

private fun megabytes(bytes: Long): String = String.format(Locale("pt", "BR"), "%.1f MB", bytes / (1024.0 * 1024.0))

fun tooLargeMessage(kind: StagedMediaKind, sizeBytes: Long, limitBytes: Long): String =
    "Arquivo muito grande (${megabytes(sizeBytes)}). O limite para ${kindLabel(kind)} é ${megabytes(limitBytes)}."

/** MIME usado quando só se sabe o tipo da mídia (áudio gravado é M4A = audio/mp4). */
fun mimeTypeForKind(kind: StagedMediaKind): String = when (kind) {
    StagedMediaKind.IMAGE -> "image/jpeg"
    StagedMediaKind.VIDEO -> "video/mp4"
    StagedMediaKind.AUDIO -> "audio/mp4"
    StagedMediaKind.DOCUMENT -> "application/octet-stream"
}

/** Mensagem de erro de envio de mídia para a UI; sem mensagem do servidor, uma genérica. */
fun friendlyMediaError(message: String?): String {
    val raw = message?.trim().orEmpty()
    return when {
        raw.isBlank() -> "Falha ao enviar a mídia."
        raw.contains("413") || raw.contains("too large", ignoreCase = true) ->
            "Arquivo grande demais para envio."
        else -> "Falha ao enviar a mídia: $raw"
    }
}
