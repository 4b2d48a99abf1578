/*
 * Click handler tied to one history entry that passes that conversation's id to the selection
 * callback.
 */
package br.com.mivolin.messenger.messenger

import br.com.mivolin.messenger.copilot.CopilotConversationSummary

internal class CopilotHistorySelectAction(
    private val onSelect: (Int) -> Unit,
    private val conversation: CopilotConversationSummary,
) : () -> Unit {
    override fun invoke() {
        onSelect(conversation.id)
    }
}
