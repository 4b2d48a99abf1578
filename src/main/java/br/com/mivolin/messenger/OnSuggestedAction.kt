/*
 * Hands the action unchanged to CopilotViewModel.onSuggestedAction; nothing is filtered or checked
 * before the call.
 */
package br.com.mivolin.messenger

import br.com.mivolin.messenger.copilot.CopilotSuggestedAction
import br.com.mivolin.messenger.copilot.CopilotViewModel

internal fun onSuggestedAction(viewModel: CopilotViewModel, action: CopilotSuggestedAction) = viewModel.onSuggestedAction(action)
