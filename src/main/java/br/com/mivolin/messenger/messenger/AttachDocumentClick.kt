/*
 * Builds a click handler that closes the attach sheet, then opens the document picker accepting
 * any file type.
 */
package br.com.mivolin.messenger.messenger

import android.net.Uri
import androidx.activity.compose.ManagedActivityResultLauncher

internal fun AttachDocumentClick(
    onCloseAttachSheet: () -> Unit,
    documentLauncher: ManagedActivityResultLauncher<String, Uri?>
): () -> Unit {
        return {
            onCloseAttachSheet()
            documentLauncher.launch("*/*")
        }
}
