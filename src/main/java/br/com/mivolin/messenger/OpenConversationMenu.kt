/*
 * Delegates straight to MessengerViewModel.openConversationMenu and returns whatever it returns.
 */
package br.com.mivolin.messenger

import br.com.mivolin.messenger.messenger.MessengerViewModel

internal fun openConversationMenu(viewModel: MessengerViewModel) = viewModel.openConversationMenu()
