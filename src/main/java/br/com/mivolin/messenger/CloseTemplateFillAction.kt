/*
 * Packages the view model's closeTemplateFill call as a no-argument function object usable as a
 * callback.
 */
package br.com.mivolin.messenger

import br.com.mivolin.messenger.messenger.MessengerViewModel

internal class CloseTemplateFillAction(
    private val receiver: MessengerViewModel,
) : () -> Unit {
    override fun invoke() {
        (receiver as MessengerViewModel).closeTemplateFill()
    }
}
