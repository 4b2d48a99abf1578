/*
 * A no-argument callback that forwards to closeHistory on the CopilotViewModel it holds.
 */
package br.com.mivolin.messenger

import br.com.mivolin.messenger.copilot.CopilotViewModel

internal class CopilotCloseHistory(
    private val receiver: CopilotViewModel,
) : Function0<Unit> {

    override fun invoke() {
        receiver.closeHistory()
    }
}
