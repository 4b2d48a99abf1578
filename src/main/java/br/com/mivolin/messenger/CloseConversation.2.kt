package br.com.mivolin.messenger

import br.com.mivolin.messenger.messenger.MessengerViewModel

/**
 * Only delegates, with no state change in this wrapper before or after.
 */
internal fun closeConversation(viewModel: MessengerViewModel) = viewModel.closeConversation()
