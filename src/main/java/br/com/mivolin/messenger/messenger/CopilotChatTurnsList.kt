package br.com.mivolin.messenger.messenger

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.internal.composableLambdaInstance
import br.com.mivolin.messenger.copilot.CopilotSuggestedAction
import br.com.mivolin.messenger.copilot.CopilotUiState

private class CopilotChatTurnsList(
    private val state: CopilotUiState,
    private val onSuggestedAction: (CopilotSuggestedAction) -> Unit,
) : (LazyListScope) -> Unit {
    override fun invoke(lazyColumn: LazyListScope) {
        val turns = state.turns
        // Without a key, turns are identified by position. Every turn shares one content type,
        // since CopilotChatNullKey returns null for all of them.
        lazyColumn.items(
            count = turns.size,
            key = null,
            contentType = CopilotChatItemContentType(CopilotChatNullKey, turns),
            itemContent =
                composableLambdaInstance(-632812321, true, CopilotChatItemContent(turns, onSuggestedAction))
        )
    }
}
