package br.com.mivolin.messenger.messenger

import android.net.Uri

/**
 * Mídia selecionada, ainda não enviada. Carrega o URI de conteúdo, o tipo, o nome do arquivo,
 * o tipo MIME e o tamanho bruto (ou -1 se desconhecido).
 */
data class StagedMedia(
    val uri: Uri,
    val kind: StagedMediaKind,
    val fileName: String,
    val mimeType: String,
    val sizeBytes: Long = -1L,
)
