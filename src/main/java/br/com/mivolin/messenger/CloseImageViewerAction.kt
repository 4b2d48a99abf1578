package br.com.mivolin.messenger

import br.com.mivolin.messenger.messenger.MessengerViewModel

import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * Zero-argument reference; it equals any other instance bound to the same view model.
 */
private class CloseImageViewerAction(
    receiver: MessengerViewModel,
) : FunctionReferenceImpl(0, receiver, MessengerViewModel::class.java, "closeImageViewer", "closeImageViewer()V", 0),
    () -> Unit {
    override fun invoke() {
        (receiver as MessengerViewModel).closeImageViewer()
    }
}
