/*
 * Builds the handler for picking a suggested reply, which replaces the whole composer text and
 * then closes the panel.
 */
package br.com.mivolin.messenger.messenger

import androidx.compose.runtime.MutableState

internal fun IqReplySuggestionSelected(
    onCloseIqReplyPanel: () -> Unit,
    composerText: MutableState<String>
): (String) -> Unit {
        return { suggestion: String ->
            composerText.value = suggestion
            onCloseIqReplyPanel()
        }
}
