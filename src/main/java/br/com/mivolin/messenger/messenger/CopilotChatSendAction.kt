/*
 * Sends the trimmed composer text and then clears the field, so "  hi " is sent as "hi"; blank
 * text sends nothing and is left in the field.
 */
package br.com.mivolin.messenger.messenger

import androidx.compose.runtime.MutableState

internal class CopilotChatSendAction(private val onSend: (String) -> Unit, private val composerText: MutableState<String>) :
    () -> Unit {
    override fun invoke() {
        val text = composerText.value.trim()
        if (text.isNotBlank()) {
            onSend(text)
            composerText.value = ""
        }
    }
}
