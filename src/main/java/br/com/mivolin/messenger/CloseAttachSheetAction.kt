package br.com.mivolin.messenger

import br.com.mivolin.messenger.messenger.MessengerViewModel

import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * Zero-argument reference bound to one view model; equality compares receiver, name and signature.
 */
private class CloseAttachSheetAction(
    receiver: MessengerViewModel,
) : FunctionReferenceImpl(0, receiver, MessengerViewModel::class.java, "closeAttachSheet", "closeAttachSheet()V", 0),
    () -> Unit {
    override fun invoke() {
        (receiver as MessengerViewModel).closeAttachSheet()
    }
}
