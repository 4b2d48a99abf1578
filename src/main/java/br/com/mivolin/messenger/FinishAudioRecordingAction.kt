/*
 * Packages the view model's finishAudioRecording call as a function taking a Uri and a seconds
 * count, passing both through unchanged.
 */
package br.com.mivolin.messenger

import android.net.Uri

import br.com.mivolin.messenger.messenger.MessengerViewModel

internal class FinishAudioRecordingAction(
    private val receiver: MessengerViewModel,
) : (Uri, Int) -> Unit {
    override fun invoke(uri: Uri, seconds: Int) {
        (receiver as MessengerViewModel).finishAudioRecording(uri, seconds)
    }
}
