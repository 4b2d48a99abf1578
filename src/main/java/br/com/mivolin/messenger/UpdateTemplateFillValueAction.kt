/*
 * Packages the view model's updateTemplateFillValue call as a function of an index and a string
 * value, both forwarded unchanged.
 */
package br.com.mivolin.messenger

import br.com.mivolin.messenger.messenger.MessengerViewModel

internal class UpdateTemplateFillValueAction(
    private val receiver: MessengerViewModel,
) : (Int, String) -> Unit {
    override fun invoke(index: Int, value: String) {
        (receiver as MessengerViewModel).updateTemplateFillValue(index, value)
    }
}
