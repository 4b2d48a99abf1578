/*
 * Forwards a closeConversation call in two ways: a callback object bound to one
 * InternalConversationsViewModel, and a plain function that takes a MessengerViewModel.
 */
package br.com.mivolin.messenger

import br.com.mivolin.messenger.internal.InternalConversationsViewModel
import br.com.mivolin.messenger.messenger.MessengerViewModel

internal class CloseConversation(
    private val receiver: InternalConversationsViewModel,
) : Function0<Unit> {

    override fun invoke() {
        receiver.closeConversation()
    }
}

internal fun closeConversation(viewModel: MessengerViewModel) = viewModel.closeConversation()
