/*
 * Wraps a view model's refreshMessages call as a no-argument function value.
 */
package br.com.mivolin.messenger

internal class RefreshMessagesReference(
    private val receiver: br.com.mivolin.messenger.internal.InternalConversationsViewModel,
) : Function0<Unit> {
    override fun invoke() {
        receiver.refreshMessages()
    }
}
