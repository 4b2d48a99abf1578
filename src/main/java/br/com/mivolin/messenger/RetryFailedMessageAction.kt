/*
 * Packages the view model's retryFailedMessage call as a function taking the message id string,
 * which it forwards unchanged.
 */
package br.com.mivolin.messenger

import br.com.mivolin.messenger.messenger.MessengerViewModel


internal class RetryFailedMessageAction(
    private val receiver: MessengerViewModel,
) : (String) -> Unit {
    override fun invoke(messageId: String) {
        (receiver as MessengerViewModel).retryFailedMessage(messageId)
    }
}
