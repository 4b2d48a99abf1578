package br.com.mivolin.messenger

import br.com.mivolin.messenger.messenger.MessengerViewModel

import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * Seconds is a primitive int, per descriptor I; no range or negative check happens here.
 */
private class TickAudioRecordingAction(
    receiver: MessengerViewModel,
) : FunctionReferenceImpl(
        1,
        receiver,
        MessengerViewModel::class.java,
        "tickAudioRecording",
        "tickAudioRecording(I)V",
        0,
    ),
    (Int) -> Unit {
    override fun invoke(seconds: Int) {
        (receiver as MessengerViewModel).tickAudioRecording(seconds)
    }
}
