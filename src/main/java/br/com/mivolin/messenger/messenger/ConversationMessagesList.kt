/*
 * Supplies the message rows to a lazy list. When invoked with a LazyListScope, it builds one
 * ConversationMessageItem from the shared state and callbacks. It then registers every entry of
 * state.messages through itemsIndexed, passing each row's index so the item can find its
 * predecessor.
 */
package br.com.mivolin.messenger.messenger

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.itemsIndexed

internal class ConversationMessagesList(
    private val state: MessengerUiState,
    private val onOpenImageViewer: (String, String?) -> Unit,
    private val onRetryFailedMessage: (String) -> Unit,
) : (LazyListScope) -> Unit {
    override fun invoke(lazyListScope: LazyListScope) {
        val state = state
        val onOpenImageViewer = onOpenImageViewer
        val onRetryFailedMessage = onRetryFailedMessage
        // All rows share this one renderer, which reads the previous message from the same
        // state.messages list.
        val itemContent = ConversationMessageItem(
            state = state,
            onOpenImageViewer = onOpenImageViewer,
            onRetryFailedMessage = onRetryFailedMessage
        )
        lazyListScope.itemsIndexed(
            items = state.messages,
            itemContent = { index, msg -> itemContent(index, msg) }
        )
    }
}
