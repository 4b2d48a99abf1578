package br.com.mivolin.messenger.messenger

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import br.com.mivolin.messenger.copilot.CopilotSuggestedAction
import br.com.mivolin.messenger.copilot.CopilotTurn

internal class CopilotChatItemContent(
    private val items: List<CopilotTurn>,
    private val onSuggestedAction: (CopilotSuggestedAction) -> Unit,
) {
    // Called from a lambda: a class with a @Composable function type as supertype compiles, but
    // its invoke is then missing the FunctionN bridge the lazy list calls.
    @Composable
    operator fun invoke(
        scope: LazyItemScope,
        index: Int,
    ) {
        // Index must be below items.size.
        val item = items[index]
        // Any role other than exactly "user" is drawn as an assistant bubble.
        if (item.role == "user") {
            // User turns are shown as an outbound, already sent chat message
            MessageBubble(
                ConversationMessage(
                    rowType = "message",
                    direction = "outbound",
                    text = item.content,
                    deliveryStatus = "sent",
                ),
                false,
            )
        } else {
            CopilotAssistantBubble(
                item.content,
                item.pending,
                item.suggestedActions,
                onSuggestedAction,
            )
        }
    }
}
