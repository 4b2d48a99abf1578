/*
 * Turns a per-turn content type function into an index lookup by reading the turn at that index.
 */
package br.com.mivolin.messenger.messenger

import br.com.mivolin.messenger.copilot.CopilotTurn

internal class CopilotChatItemContentType(private val contentType: (Any) -> Any?, private val items: List<CopilotTurn>) :
    (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
