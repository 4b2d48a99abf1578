/*
 * Builds the composer's change handler, which stores each edit in the shared text state.
 */
package br.com.mivolin.messenger.messenger

import androidx.compose.runtime.MutableState

internal fun ComposerTextChanged(
    composerText: MutableState<String>
): (String) -> Unit {
        return { text: String ->
            composerText.value = text
        }
}
