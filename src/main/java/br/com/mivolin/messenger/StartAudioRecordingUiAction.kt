/*
 * Packages the view model's startAudioRecordingUi call as a function of a Uri, forwarded unchanged
 * to the view model.
 */
package br.com.mivolin.messenger

import android.net.Uri

import br.com.mivolin.messenger.messenger.MessengerViewModel

internal class StartAudioRecordingUiAction(
    private val receiver: MessengerViewModel,
) : (Uri) -> Unit {
    override fun invoke(uri: Uri) {
        (receiver as MessengerViewModel).startAudioRecordingUi(uri)
    }
}
