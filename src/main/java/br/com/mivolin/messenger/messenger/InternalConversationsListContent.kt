/*
 * Builds the conversations list as a function value applied to a LazyListScope, so a caller can
 * pass an instance where LazyColumn content is expected. invoke emits one InternalConversationRow
 * per entry of state.conversations and passes isSupport unchanged to every row.
 */
package br.com.mivolin.messenger.messenger

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import br.com.mivolin.messenger.internal.InternalConversationsUiState

/** Conversations list content: one row per conversation, keyed by the conversation id. */
internal class InternalConversationsListContent(
    private val state: InternalConversationsUiState,
    private val isSupport: Boolean,
    private val onSelectConversation: (Int) -> Unit,
) : (LazyListScope) -> Unit {
    override fun invoke(lazyColumn: LazyListScope) {
        // Conversation ids must be unique, since lazy lists reject duplicate keys; each row's
        // click reports its own id to onSelectConversation.
        lazyColumn.items(
            items = state.conversations,
            key = { it.id },
        ) { conversation ->
            InternalConversationRow(
                conversation = conversation,
                isSupport = isSupport,
                onClick = { onSelectConversation(conversation.id) },
            )
        }
    }
}
