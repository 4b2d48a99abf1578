/*
 * Delegates straight to MessengerViewModel.closeConversationMenu and returns whatever it returns.
 */
package br.com.mivolin.messenger

import br.com.mivolin.messenger.messenger.MessengerViewModel

internal fun closeConversationMenu(viewModel: MessengerViewModel) = viewModel.closeConversationMenu()
