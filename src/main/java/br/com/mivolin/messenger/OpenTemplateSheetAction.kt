package br.com.mivolin.messenger

import br.com.mivolin.messenger.messenger.MessengerViewModel

import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * Bound to a single view model; a different receiver yields an unequal instance.
 */
private class OpenTemplateSheetAction(
    receiver: MessengerViewModel,
) : FunctionReferenceImpl(0, receiver, MessengerViewModel::class.java, "openTemplateSheet", "openTemplateSheet()V", 0),
    () -> Unit {
    override fun invoke() {
        (receiver as MessengerViewModel).openTemplateSheet()
    }
}
