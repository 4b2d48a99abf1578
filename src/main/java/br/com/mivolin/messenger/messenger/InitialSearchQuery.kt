/*
 * Creates a new observable search query holder that starts empty; each call gives a separate
 * holder.
 */
package br.com.mivolin.messenger.messenger

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

internal object InitialSearchQuery : () -> MutableState<String> {
    override fun invoke(): MutableState<String> {
        return mutableStateOf("")
    }
}
