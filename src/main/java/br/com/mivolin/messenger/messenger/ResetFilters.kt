/*
 * Replaces the current filters with a default-constructed state, discarding every filter choice at
 * once.
 */
package br.com.mivolin.messenger.messenger

import androidx.compose.runtime.MutableState

internal class ResetFilters(
    private val filters: MutableState<InboxFilterState>,
) : () -> Unit {
    override fun invoke() {
        filters.value = InboxFilterState()
    }
}
