/*
 * Click callback bound to one template, passing that template to onSelectTemplate when invoked.
 */
package br.com.mivolin.messenger.messenger

internal class TemplateSelectLambda(
    private val onSelectTemplate: (WhatsAppMessageTemplate) -> Unit,
    private val template: WhatsAppMessageTemplate,
) : () -> Unit {
    override fun invoke() {
        onSelectTemplate(template)
    }
}
