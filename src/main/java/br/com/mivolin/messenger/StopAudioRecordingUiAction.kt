package br.com.mivolin.messenger

import br.com.mivolin.messenger.messenger.MessengerViewModel

import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * Unlike the start and finish references, this one takes no arguments, so it carries no Uri.
 */
private class StopAudioRecordingUiAction(
    receiver: MessengerViewModel,
) : FunctionReferenceImpl(
        0,
        receiver,
        MessengerViewModel::class.java,
        "stopAudioRecordingUi",
        "stopAudioRecordingUi()V",
        0,
    ),
    () -> Unit {
    override fun invoke() {
        (receiver as MessengerViewModel).stopAudioRecordingUi()
    }
}
