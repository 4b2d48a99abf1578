package br.com.mivolin.messenger

import br.com.mivolin.messenger.messenger.MessengerViewModel

import kotlin.jvm.internal.FunctionReferenceImpl

private class CloseTemplateSheetAction(
    receiver: MessengerViewModel,
) : FunctionReferenceImpl(0, receiver, MessengerViewModel::class.java, "closeTemplateSheet", "closeTemplateSheet()V", 0),
    () -> Unit {
    /**
     * The receiver is the view model bound at construction; invoke itself takes no arguments.
     */
    override fun invoke() {
        (receiver as MessengerViewModel).closeTemplateSheet()
    }
}
