/*
 * Packages InternalConversationsViewModel's createSupportTicket call as a no-argument function
 * object, so any slot expecting a plain callback can hold it.
 */
package br.com.mivolin.messenger

import br.com.mivolin.messenger.internal.InternalConversationsViewModel


internal class CreateSupportTicketAction(
    private val receiver: InternalConversationsViewModel,
) : () -> Unit {
    override fun invoke() {
        (receiver as InternalConversationsViewModel).createSupportTicket()
    }
}
