/*
 * Delegates straight to MessengerViewModel.openTransferSelector and returns whatever it returns.
 */
package br.com.mivolin.messenger

import br.com.mivolin.messenger.messenger.MessengerViewModel

internal fun openTransferSelector(viewModel: MessengerViewModel) = viewModel.openTransferSelector()
