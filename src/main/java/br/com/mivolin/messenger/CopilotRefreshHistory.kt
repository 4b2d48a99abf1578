/*
 * A no-argument callback that forwards to refreshHistory on the CopilotViewModel it holds.
 */
package br.com.mivolin.messenger

import br.com.mivolin.messenger.copilot.CopilotViewModel

internal class CopilotRefreshHistory(
    private val receiver: CopilotViewModel,
) : Function0<Unit> {

    override fun invoke() {
        receiver.refreshHistory()
    }
}
