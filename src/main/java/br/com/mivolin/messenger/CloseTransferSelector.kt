/*
 * Delegates straight to MessengerViewModel.closeTransferSelector and returns whatever it returns.
 */
package br.com.mivolin.messenger

import br.com.mivolin.messenger.messenger.MessengerViewModel

internal fun closeTransferSelector(viewModel: MessengerViewModel) = viewModel.closeTransferSelector()
