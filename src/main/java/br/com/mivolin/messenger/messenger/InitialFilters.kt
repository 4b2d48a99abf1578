/*
 * Builds a new observable filter holder with default filters; each call returns a separate holder.
 */
package br.com.mivolin.messenger.messenger

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

internal object InitialFilters : () -> MutableState<InboxFilterState> {
    override fun invoke(): MutableState<InboxFilterState> {
        return mutableStateOf(InboxFilterState())
    }
}
