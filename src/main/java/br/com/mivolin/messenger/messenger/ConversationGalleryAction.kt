/*
 * Click handler that first closes the attach sheet and then opens the system photo picker for
 * images and videos; the chosen Uri, or null when nothing is picked, goes to the launcher's result
 * callback.
 */
package br.com.mivolin.messenger.messenger

import android.net.Uri
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.activity.result.PickVisualMediaRequest
import androidx.activity.result.contract.ActivityResultContracts

internal class ConversationGalleryAction(
    private val onCloseAttachSheet: () -> Unit,
    private val galleryLauncher: ManagedActivityResultLauncher<PickVisualMediaRequest, Uri?>,
) : () -> Unit {
    override fun invoke() {
        onCloseAttachSheet()
        galleryLauncher.launch(PickVisualMediaRequest(ActivityResultContracts.PickVisualMedia.ImageAndVideo))
    }
}
