/*
 * Packages the view model's sendStagedMedia call as a function taking the caption string, which it
 * forwards unchanged.
 */
package br.com.mivolin.messenger

import br.com.mivolin.messenger.messenger.MessengerViewModel


internal class SendStagedMediaAction(
    private val receiver: MessengerViewModel,
) : (String) -> Unit {
    override fun invoke(caption: String) {
        (receiver as MessengerViewModel).sendStagedMedia(caption)
    }
}
