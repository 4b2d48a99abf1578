/*
 * Delegates straight to CopilotViewModel.newConversation and returns whatever it returns.
 */
package br.com.mivolin.messenger

import br.com.mivolin.messenger.copilot.CopilotViewModel

internal fun newConversation(viewModel: CopilotViewModel) = viewModel.newConversation()
