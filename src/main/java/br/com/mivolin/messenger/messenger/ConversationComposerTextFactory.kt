/*
 * Creates a new observable composer text state that starts empty each time it is invoked.
 */
package br.com.mivolin.messenger.messenger

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

internal object ConversationComposerTextFactory : () -> MutableState<String> {
    override fun invoke(): MutableState<String> = mutableStateOf("")
}
