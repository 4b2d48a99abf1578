package br.com.mivolin.messenger

import br.com.mivolin.messenger.messenger.MessengerViewModel

import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * The cast in invoke holds because the constructor only accepts MessengerViewModel receivers.
 */
private class CloseIqReplyPanelAction(
    receiver: MessengerViewModel,
) : FunctionReferenceImpl(0, receiver, MessengerViewModel::class.java, "closeIqReplyPanel", "closeIqReplyPanel()V", 0),
    () -> Unit {
    override fun invoke() {
        (receiver as MessengerViewModel).closeIqReplyPanel()
    }
}
