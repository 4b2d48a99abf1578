package br.com.mivolin.messenger

import br.com.mivolin.messenger.messenger.MessengerViewModel

import kotlin.jvm.internal.FunctionReferenceImpl

private class ClearStagedMediaAction(
    receiver: MessengerViewModel,
) : FunctionReferenceImpl(0, receiver, MessengerViewModel::class.java, "clearStagedMedia", "clearStagedMedia()V", 0),
    () -> Unit {
    /**
     * The cast cannot fail because the constructor only accepts a MessengerViewModel receiver.
     */
    override fun invoke() {
        (receiver as MessengerViewModel).clearStagedMedia()
    }
}
