/*
 * Wraps a refresh callback as a function object that simply calls it.
 */
package br.com.mivolin.messenger.messenger

internal class RefreshConversationAction(
    private val onRefreshConversation: () -> Unit,
) : () -> Unit {
    override fun invoke() {
        onRefreshConversation()
    }
}
