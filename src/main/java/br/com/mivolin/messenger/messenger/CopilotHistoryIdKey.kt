/*
 * Uses the conversation summary's id as its lazy list key.
 */
package br.com.mivolin.messenger.messenger

import br.com.mivolin.messenger.copilot.CopilotConversationSummary

internal object CopilotHistoryIdKey : (CopilotConversationSummary) -> Any {
    override fun invoke(p1: CopilotConversationSummary): Any = p1.id
}
