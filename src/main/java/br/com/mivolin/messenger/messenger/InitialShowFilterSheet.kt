/*
 * Creates a new observable flag for the filter sheet, starting hidden (false) on every call.
 */
package br.com.mivolin.messenger.messenger

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

internal object InitialShowFilterSheet : () -> MutableState<Boolean> {
    override fun invoke(): MutableState<Boolean> {
        return mutableStateOf(false)
    }
}
