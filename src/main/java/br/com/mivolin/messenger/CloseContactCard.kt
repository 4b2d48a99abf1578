/*
 * Delegates straight to MessengerViewModel.closeContactCard and returns whatever it returns.
 */
package br.com.mivolin.messenger

import br.com.mivolin.messenger.messenger.MessengerViewModel

internal fun closeContactCard(viewModel: MessengerViewModel) = viewModel.closeContactCard()
