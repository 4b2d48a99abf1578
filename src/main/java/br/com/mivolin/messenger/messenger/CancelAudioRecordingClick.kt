/*
 * Builds the cancel-recording click handler: the recorder is released before the cancel callback
 * runs.
 */
package br.com.mivolin.messenger.messenger

internal fun CancelAudioRecordingClick(
    audioRecorder: AudioRecorder,
    onCancelAudioRecording: () -> Unit
): () -> Unit {
        return {
            audioRecorder.release()
            onCancelAudioRecording()
        }
}
