package br.com.mivolin.messenger

import android.net.Uri

import br.com.mivolin.messenger.messenger.MessengerViewModel

import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * Arity 2, a Uri then an int of seconds; the argument order in invoke must match the descriptor
 * (Landroid/net/Uri;I)V.
 */
private class FinishAudioRecordingAction(
    receiver: MessengerViewModel,
) : FunctionReferenceImpl(
        2,
        receiver,
        MessengerViewModel::class.java,
        "finishAudioRecording",
        "finishAudioRecording(Landroid/net/Uri;I)V",
        0,
    ),
    (Uri, Int) -> Unit {
    override fun invoke(uri: Uri, seconds: Int) {
        (receiver as MessengerViewModel).finishAudioRecording(uri, seconds)
    }
}
