package br.com.mivolin.messenger

import android.net.Uri

import br.com.mivolin.messenger.messenger.MessengerViewModel

import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * Takes an android.net.Uri; the descriptor's Landroid/net/Uri; must change if the parameter type
 * does.
 */
private class StartAudioRecordingUiAction(
    receiver: MessengerViewModel,
) : FunctionReferenceImpl(
        1,
        receiver,
        MessengerViewModel::class.java,
        "startAudioRecordingUi",
        "startAudioRecordingUi(Landroid/net/Uri;)V",
        0,
    ),
    (Uri) -> Unit {
    override fun invoke(uri: Uri) {
        (receiver as MessengerViewModel).startAudioRecordingUi(uri)
    }
}
