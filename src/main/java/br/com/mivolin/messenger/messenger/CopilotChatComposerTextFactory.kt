/*
 * Creates a new observable copilot composer text state that starts empty on every call.
 */
package br.com.mivolin.messenger.messenger

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

internal object CopilotChatComposerTextFactory : () -> MutableState<String> {
    override fun invoke(): MutableState<String> = mutableStateOf("")
}
