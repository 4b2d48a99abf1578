/*
 * Passes message unchanged to CopilotViewModel.sendMessage; empty text is not filtered here.
 */
package br.com.mivolin.messenger

import br.com.mivolin.messenger.copilot.CopilotViewModel

internal fun sendMessage(viewModel: CopilotViewModel, message: String) = viewModel.sendMessage(message)
