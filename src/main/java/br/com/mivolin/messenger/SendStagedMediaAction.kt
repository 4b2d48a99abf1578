package br.com.mivolin.messenger

import br.com.mivolin.messenger.messenger.MessengerViewModel

import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * One-argument reference; the caption passes straight through, so empty or blank captions are not
 * filtered here.
 */
private class SendStagedMediaAction(
    receiver: MessengerViewModel,
) : FunctionReferenceImpl(
        1,
        receiver,
        MessengerViewModel::class.java,
        "sendStagedMedia",
        "sendStagedMedia(Ljava/lang/String;)V",
        0,
    ),
    (String) -> Unit {
    override fun invoke(caption: String) {
        (receiver as MessengerViewModel).sendStagedMedia(caption)
    }
}
