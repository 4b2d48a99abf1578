package br.com.mivolin.messenger

import br.com.mivolin.messenger.messenger.MessengerViewModel

import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * The message id passes through unchanged; an unknown or empty id is not rejected here.
 */
private class RetryFailedMessageAction(
    receiver: MessengerViewModel,
) : FunctionReferenceImpl(
        1,
        receiver,
        MessengerViewModel::class.java,
        "retryFailedMessage",
        "retryFailedMessage(Ljava/lang/String;)V",
        0,
    ),
    (String) -> Unit {
    override fun invoke(messageId: String) {
        (receiver as MessengerViewModel).retryFailedMessage(messageId)
    }
}
