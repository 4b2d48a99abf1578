/*
 * Wraps closeConversation on the internal conversations view model as a no-argument function
 * value.
 */
package br.com.mivolin.messenger

import br.com.mivolin.messenger.internal.InternalConversationsViewModel

internal class CloseConversationRef(private val receiver: InternalConversationsViewModel) : () -> Unit {
    override fun invoke() {
        receiver.closeConversation()
    }
}
