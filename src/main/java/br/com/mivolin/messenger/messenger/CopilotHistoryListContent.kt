package br.com.mivolin.messenger.messenger

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.runtime.remember
import br.com.mivolin.messenger.copilot.CopilotUiState

private class CopilotHistoryListContent(
    private val state: CopilotUiState,
    private val onSelect: (Int) -> Unit,
) : (LazyListScope) -> Unit {
    override fun invoke(lazyColumn: LazyListScope) {
        val conversations = state.conversations
        // Keyed items keep each row's state with its conversation when the list reorders.
        lazyColumn.items(conversations, key = conversationKey) { summary ->
            val onClick = remember(onSelect, summary) {
                conversationSelectAction(onSelect, summary)
            }
            CopilotHistoryRow(summary, onClick)
        }
    }
}
