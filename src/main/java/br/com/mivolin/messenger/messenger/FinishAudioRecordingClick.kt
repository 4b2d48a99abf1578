/*
 * Builds the stop-recording handler: a file from the recorder is passed on with the state's
 * elapsed seconds; no file means cancel.
 */
package br.com.mivolin.messenger.messenger

import android.net.Uri

internal fun FinishAudioRecordingClick(
    audioRecorder: AudioRecorder,
    onFinishAudioRecording: (Uri, Int) -> Unit,
    state: MessengerUiState,
    onCancelAudioRecording: () -> Unit
): () -> Unit {
        return {
            val uri = audioRecorder.finish()
            if (uri != null) onFinishAudioRecording(uri, state.recordingSeconds)
            else onCancelAudioRecording()
        }
}
