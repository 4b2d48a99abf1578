package br.com.mivolin.messenger

import br.com.mivolin.messenger.messenger.MessengerViewModel
import br.com.mivolin.messenger.messenger.WhatsAppMessageTemplate

import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * The descriptor names WhatsAppMessageTemplate by its package path, so moving or renaming that
 * class requires updating this string too.
 */
private class SelectTemplateAction(
    receiver: MessengerViewModel,
) : FunctionReferenceImpl(
        1,
        receiver,
        MessengerViewModel::class.java,
        "selectTemplate",
        "selectTemplate(Lbr/com/mivolin/messenger/messenger/WhatsAppMessageTemplate;)V",
        0,
    ),
    (WhatsAppMessageTemplate) -> Unit {
    override fun invoke(template: WhatsAppMessageTemplate) {
        (receiver as MessengerViewModel).selectTemplate(template)
    }
}
