package br.com.mivolin.messenger

import br.com.mivolin.messenger.messenger.MessengerViewModel

import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * Takes no arguments, so what gets sent comes from view-model state rather than from the caller.
 */
private class SendSelectedTemplateAction(
    receiver: MessengerViewModel,
) : FunctionReferenceImpl(0, receiver, MessengerViewModel::class.java, "sendSelectedTemplate", "sendSelectedTemplate()V", 0),
    () -> Unit {
    override fun invoke() {
        (receiver as MessengerViewModel).sendSelectedTemplate()
    }
}
