/*
 * Delegates straight to MessengerViewModel.openAttachSheet and returns whatever it returns.
 */
package br.com.mivolin.messenger

import br.com.mivolin.messenger.messenger.MessengerViewModel

internal fun openAttachSheet(viewModel: MessengerViewModel) = viewModel.openAttachSheet()
