/*
 * Packages the view model's tickAudioRecording call as a function of an Int seconds value,
 * forwarded unchanged.
 */
package br.com.mivolin.messenger

import br.com.mivolin.messenger.messenger.MessengerViewModel

internal class TickAudioRecordingAction(
    private val receiver: MessengerViewModel,
) : (Int) -> Unit {
    override fun invoke(seconds: Int) {
        (receiver as MessengerViewModel).tickAudioRecording(seconds)
    }
}
