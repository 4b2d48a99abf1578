/*
 * Packages the view model's selectTemplate call as a one-argument function over
 * WhatsAppMessageTemplate; the template given is forwarded to the view model unchanged.
 */
package br.com.mivolin.messenger

import br.com.mivolin.messenger.messenger.MessengerViewModel
import br.com.mivolin.messenger.messenger.WhatsAppMessageTemplate

internal class SelectTemplateAction(
    private val receiver: MessengerViewModel,
) : (WhatsAppMessageTemplate) -> Unit {
    override fun invoke(template: WhatsAppMessageTemplate) {
        (receiver as MessengerViewModel).selectTemplate(template)
    }
}
