/*
 * Packages the view model's closeIqReplyPanel call as a no-argument function object usable as a
 * callback.
 */
package br.com.mivolin.messenger

import br.com.mivolin.messenger.messenger.MessengerViewModel


internal class CloseIqReplyPanelAction(
    private val receiver: MessengerViewModel,
) : () -> Unit {
    override fun invoke() {
        (receiver as MessengerViewModel).closeIqReplyPanel()
    }
}
