/*
 * A callback that passes composed text unchanged to sendText on its
 * InternalConversationsViewModel; empty text is not filtered here.
 */
package br.com.mivolin.messenger

import br.com.mivolin.messenger.internal.InternalConversationsViewModel

internal class SupportSendText(
    private val receiver: InternalConversationsViewModel,
) : Function1<String, Unit> {

    override fun invoke(text: String) {
        receiver.sendText(text)
    }
}
