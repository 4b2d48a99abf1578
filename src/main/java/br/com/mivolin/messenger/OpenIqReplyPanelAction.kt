package br.com.mivolin.messenger

import br.com.mivolin.messenger.messenger.MessengerViewModel

import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * Instances bound to the same view model compare equal despite being separate objects.
 */
private class OpenIqReplyPanelAction(
    receiver: MessengerViewModel,
) : FunctionReferenceImpl(0, receiver, MessengerViewModel::class.java, "openIqReplyPanel", "openIqReplyPanel()V", 0),
    () -> Unit {
    override fun invoke() {
        (receiver as MessengerViewModel).openIqReplyPanel()
    }
}
