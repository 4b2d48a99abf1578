/*
 * Builds a click handler that closes the attach sheet, then opens the template sheet.
 */
package br.com.mivolin.messenger.messenger

internal fun AttachTemplateClick(
    onCloseAttachSheet: () -> Unit,
    onOpenTemplateSheet: () -> Unit
): () -> Unit {
        return {
            onCloseAttachSheet()
            onOpenTemplateSheet()
        }
}
