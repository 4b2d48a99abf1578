/*
 * Click handler tied to one suggested action that passes that same action to the callback when
 * tapped.
 */
package br.com.mivolin.messenger.messenger

import br.com.mivolin.messenger.copilot.CopilotSuggestedAction

internal class CopilotSuggestedActionClick(
    private val onSuggestedAction: (CopilotSuggestedAction) -> Unit,
    private val action: CopilotSuggestedAction,
) : () -> Unit {
    override fun invoke() {
        onSuggestedAction(action)
    }
}
