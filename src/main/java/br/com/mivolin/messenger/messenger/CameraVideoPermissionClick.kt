/*
 * Mirrors the photo handler but flags the capture as video before the same camera permission
 * request.
 */
package br.com.mivolin.messenger.messenger

import android.Manifest
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.runtime.MutableState

internal fun CameraVideoPermissionClick(
    onCloseAttachSheet: () -> Unit,
    cameraPermLauncher: ManagedActivityResultLauncher<String, Boolean>,
    pendingCameraVideo: MutableState<Boolean>
): () -> Unit {
        return {
                onCloseAttachSheet()
                // Set before launching, since the photo handler sends the same permission request
                // and only this flag differs.
                pendingCameraVideo.value = true
                cameraPermLauncher.launch(Manifest.permission.CAMERA)
        }
}
