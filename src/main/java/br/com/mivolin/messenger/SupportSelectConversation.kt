/*
 * A callback that takes an index and passes it unchanged to selectConversation on its
 * InternalConversationsViewModel; no range check happens here.
 */
package br.com.mivolin.messenger

import br.com.mivolin.messenger.internal.InternalConversationsViewModel

internal class SupportSelectConversation(
    private val receiver: InternalConversationsViewModel,
) : Function1<Int, Unit> {

    override fun invoke(index: Int) {
        receiver.selectConversation(index)
    }
}
