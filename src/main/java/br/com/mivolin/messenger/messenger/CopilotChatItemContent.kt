package br.com.mivolin.messenger.messenger

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.sourceInformation
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import br.com.mivolin.messenger.copilot.CopilotSuggestedAction
import br.com.mivolin.messenger.copilot.CopilotTurn

private class CopilotChatItemContent(
    private val items: List<CopilotTurn>,
    private val onSuggestedAction: (CopilotSuggestedAction) -> Unit,
) : Function4<LazyItemScope, Int, Composer, Int, Unit> {
    override fun invoke(
        scope: LazyItemScope,
        index: Int,
        composer: Composer,
        changed: Int,
    ) {
        sourceInformation(composer, "C152@7074L22:LazyDsl.kt#428nma")
        var dirty = changed
        // If the caller left the scope's bits unset, compare it here: 4 means changed, 2
        // unchanged.
        if ((changed and 0x6) == 0) {
            dirty = changed or (if (composer.changed(scope)) 4 else 2)
        }
        // Same check for the index in the next bit pair: 32 changed, 16 unchanged.
        if ((changed and 0x30) == 0) {
            dirty = dirty or (if (composer.changed(index)) 32 else 16)
        }
        // Masking with 0x93 (147) and getting 146 means bits 2, 16 and 128 set and bit 1 clear;
        // only then is the item skipped, and only if the composer allows skipping.
        if ((dirty and 0x93) == 146 && composer.skipping) {
            composer.skipToGroupEnd()
            return
        }
        if (isTraceInProgress()) {
            traceEventStart(-632812321, dirty, -1, "androidx.compose.foundation.lazy.items.<anonymous> (LazyDsl.kt:152)")
        }
        // Index must be below items.size.
        val item = items[index]
        // Each role branch sits in its own replace group, so switching role replaces the content
        // rather than reusing it.
        composer.startReplaceGroup(-420633650)
        sourceInformation(composer, "C:MessengerScreen.kt#8s7pyt")
        // Any role other than exactly "user" is drawn as an assistant bubble.
        if (item.role == "user") {
            composer.startReplaceGroup(-420620290)
            sourceInformation(composer, "5362@224952L394")
            // User turns are shown as an outbound, already sent chat message
            MessageBubble(
                ConversationMessage(
                    type = "message",
                    direction = "outbound",
                    content = item.content,
                    status = "sent",
                ),
                false,
                null,
                null,
                composer,
                48,
                12,
            )
            composer.endReplaceGroup()
        } else {
            composer.startReplaceGroup(-420179098)
            sourceInformation(composer, "5372@225400L290")
            CopilotAssistantBubble(
                item.content,
                item.pending,
                item.suggestedActions,
                onSuggestedAction,
                composer,
                512,
            )
            composer.endReplaceGroup()
        }
        composer.endReplaceGroup()
        if (isTraceInProgress()) {
            traceEventEnd()
        }
    }
}
