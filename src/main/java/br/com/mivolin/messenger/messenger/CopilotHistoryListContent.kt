/*
 * Fills a lazy list with one row per copilot conversation, each wired to a remembered select
 * action for its summary.
 */
package br.com.mivolin.messenger.messenger

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.runtime.remember
import br.com.mivolin.messenger.copilot.CopilotUiState

internal class CopilotHistoryListContent(
    private val state: CopilotUiState,
    private val onSelect: (Int) -> Unit,
) : (LazyListScope) -> Unit {
    override fun invoke(lazyColumn: LazyListScope) {
        val conversations = state.conversations
        lazyColumn.items(conversations, key = CopilotHistoryIdKey) { summary ->
            val onClick = remember(onSelect, summary) {
                CopilotHistorySelectAction(onSelect, summary)
            }
            CopilotHistoryRow(summary, onClick)
        }
    }
}
