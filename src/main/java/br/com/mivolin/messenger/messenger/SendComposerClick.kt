/*
 * Builds the send handler: staged media wins over plain text, and the composer is cleared only
 * after something is sent.
 */
package br.com.mivolin.messenger.messenger

import androidx.compose.runtime.MutableState

internal fun SendComposerClick(
    state: MessengerUiState,
    onSendStagedMedia: (String) -> Unit,
    onSendMessage: (String) -> Unit,
    composerText: MutableState<String>
): () -> Unit {
        return {
            if (state.stagedMedia != null) {
                // Media sends even with an empty caption; "  hi  " becomes "hi".
                onSendStagedMedia(composerText.value.trim())
                composerText.value = ""
            } else {
                val text = composerText.value.trim()
                // Whitespace-only text sends nothing and is left in place.
                if (text.isNotBlank()) {
                    onSendMessage(text)
                    composerText.value = ""
                }
            }
        }
}
