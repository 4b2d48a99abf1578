/*
 * A no-argument callback that forwards to openNewTicketForm on the InternalConversationsViewModel
 * it holds.
 */
package br.com.mivolin.messenger

import br.com.mivolin.messenger.internal.InternalConversationsViewModel

internal class OpenNewTicketForm(
    private val receiver: InternalConversationsViewModel,
) : Function0<Unit> {

    override fun invoke() {
        receiver.openNewTicketForm()
    }
}
