/*
 * Passes text unchanged to MessengerViewModel.sendText; empty text is not filtered here.
 */
package br.com.mivolin.messenger

import br.com.mivolin.messenger.messenger.MessengerViewModel

internal fun sendText(viewModel: MessengerViewModel, text: String) = viewModel.sendText(text)
