/*
 * A callback that takes an index and passes it unchanged to loadConversation on its
 * CopilotViewModel.
 */
package br.com.mivolin.messenger

import br.com.mivolin.messenger.copilot.CopilotViewModel

internal class CopilotLoadConversation(
    private val receiver: CopilotViewModel,
) : Function1<Int, Unit> {

    override fun invoke(index: Int) {
        receiver.loadConversation(index)
    }
}
