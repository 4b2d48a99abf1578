/*
 * Builds the record-button handler, deferring all work to beginAudioRecording with the context,
 * permission launcher, start callback and recorder it captures.
 */
package br.com.mivolin.messenger.messenger

import android.content.Context
import android.net.Uri
import androidx.activity.compose.ManagedActivityResultLauncher

internal fun StartAudioRecordingClick(
    context: Context,
    recordAudioPermLauncher: ManagedActivityResultLauncher<String, Boolean>,
    onStartAudioRecording: (Uri) -> Unit,
    audioRecorder: AudioRecorder
): () -> Unit {
        return {
            beginAudioRecording(context, recordAudioPermLauncher, onStartAudioRecording, audioRecorder)
        }
}
