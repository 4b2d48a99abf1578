/*
 * Turns a per-turn key function into an index lookup; the index must lie within the turn list.
 */
package br.com.mivolin.messenger.messenger

import br.com.mivolin.messenger.copilot.CopilotTurn

private class CopilotChatItemKey(private val key: (Any) -> Any, private val items: List<CopilotTurn>) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
