/*
 * Delegates straight to MessengerViewModel.openStageSelector and returns whatever it returns.
 */
package br.com.mivolin.messenger

import br.com.mivolin.messenger.messenger.MessengerViewModel

internal fun openStageSelector(viewModel: MessengerViewModel) = viewModel.openStageSelector()
