/*
 * Delegates straight to MessengerViewModel.openContactCard and returns whatever it returns.
 */
package br.com.mivolin.messenger

import br.com.mivolin.messenger.messenger.MessengerViewModel

internal fun openContactCard(viewModel: MessengerViewModel) = viewModel.openContactCard()
