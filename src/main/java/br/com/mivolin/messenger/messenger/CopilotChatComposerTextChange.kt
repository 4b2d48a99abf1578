/*
 * Stores each edited text directly in the shared composer state, so the field recomposes with it.
 */
package br.com.mivolin.messenger.messenger

import androidx.compose.runtime.MutableState

internal class CopilotChatComposerTextChange(private val composerText: MutableState<String>) : (String) -> Unit {
    override fun invoke(text: String) {
        composerText.value = text
    }
}
