/*
 * Packages the view model's sendSelectedTemplate call as a no-argument function object; no
 * template is passed in by the caller.
 */
package br.com.mivolin.messenger

import br.com.mivolin.messenger.messenger.MessengerViewModel


internal class SendSelectedTemplateAction(
    private val receiver: MessengerViewModel,
) : () -> Unit {
    override fun invoke() {
        (receiver as MessengerViewModel).sendSelectedTemplate()
    }
}
