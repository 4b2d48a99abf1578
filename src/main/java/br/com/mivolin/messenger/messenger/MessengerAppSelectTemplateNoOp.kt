/*
 * Singleton (WhatsAppMessageTemplate) -> Unit that ignores the template it is passed.
 */
package br.com.mivolin.messenger.messenger

internal object MessengerAppSelectTemplateNoOp : (WhatsAppMessageTemplate) -> Unit { override fun invoke(p1: WhatsAppMessageTemplate) {} }
