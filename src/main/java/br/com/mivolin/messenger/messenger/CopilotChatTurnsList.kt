/*
 * Adds one lazy column row per copilot turn, and each row draws the turn at its index through one
 * shared item content.
 */
package br.com.mivolin.messenger.messenger

import androidx.compose.foundation.lazy.LazyListScope
import br.com.mivolin.messenger.copilot.CopilotSuggestedAction
import br.com.mivolin.messenger.copilot.CopilotUiState

internal class CopilotChatTurnsList(
    private val state: CopilotUiState,
    private val onSuggestedAction: (CopilotSuggestedAction) -> Unit,
) : (LazyListScope) -> Unit {
    override fun invoke(lazyColumn: LazyListScope) {
        val turns = state.turns
        val itemContent = CopilotChatItemContent(turns, onSuggestedAction)
        lazyColumn.items(
            count = turns.size,
            key = null,
            contentType = CopilotChatItemContentType(CopilotChatNullKey, turns),
            itemContent = { index -> itemContent(this, index) }
        )
    }
}
