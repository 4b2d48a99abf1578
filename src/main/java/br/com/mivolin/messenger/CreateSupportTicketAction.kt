package br.com.mivolin.messenger

import br.com.mivolin.messenger.internal.InternalConversationsViewModel

import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * Bound to InternalConversationsViewModel, not MessengerViewModel; the owner class and the cast in
 * invoke must stay consistent.
 */
private class CreateSupportTicketAction(
    receiver: InternalConversationsViewModel,
) : FunctionReferenceImpl(0, receiver, InternalConversationsViewModel::class.java, "createSupportTicket", "createSupportTicket()V", 0),
    () -> Unit {
    override fun invoke() {
        (receiver as InternalConversationsViewModel).createSupportTicket()
    }
}
