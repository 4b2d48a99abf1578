/*
 * Builds the photo-camera click handler, which closes the attach sheet, flags the capture as photo
 * and requests camera permission.
 */
package br.com.mivolin.messenger.messenger

import android.Manifest
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.runtime.MutableState

internal fun CameraPhotoPermissionClick(
    onCloseAttachSheet: () -> Unit,
    cameraPermLauncher: ManagedActivityResultLauncher<String, Boolean>,
    pendingCameraVideo: MutableState<Boolean>
): () -> Unit {
        return {
                onCloseAttachSheet()
                // Set before launching so the permission result sees photo, not a stale video
                // choice.
                pendingCameraVideo.value = false
                cameraPermLauncher.launch(Manifest.permission.CAMERA)
        }
}
