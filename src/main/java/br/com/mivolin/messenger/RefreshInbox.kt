/*
 * Delegates straight to MessengerViewModel.refreshInbox and returns whatever it returns.
 */
package br.com.mivolin.messenger

import br.com.mivolin.messenger.messenger.MessengerViewModel

internal fun refreshInbox(viewModel: MessengerViewModel) = viewModel.refreshInbox()
