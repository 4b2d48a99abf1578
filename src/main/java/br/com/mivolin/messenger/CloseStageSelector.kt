/*
 * Delegates straight to MessengerViewModel.closeStageSelector and returns whatever it returns.
 */
package br.com.mivolin.messenger

import br.com.mivolin.messenger.messenger.MessengerViewModel

internal fun closeStageSelector(viewModel: MessengerViewModel) = viewModel.closeStageSelector()
