package br.com.mivolin.messenger

import br.com.mivolin.messenger.messenger.MessengerViewModel

import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * Zero-argument reference; equality uses receiver, owner, name and signature, not object identity.
 */
private class CloseTemplateFillAction(
    receiver: MessengerViewModel,
) : FunctionReferenceImpl(0, receiver, MessengerViewModel::class.java, "closeTemplateFill", "closeTemplateFill()V", 0),
    () -> Unit {
    override fun invoke() {
        (receiver as MessengerViewModel).closeTemplateFill()
    }
}
