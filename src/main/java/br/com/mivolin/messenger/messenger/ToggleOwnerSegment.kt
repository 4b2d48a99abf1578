/*
 * Switches the owner segment between MINE and ALL and copies the rest of the filter state
 * unchanged, so the new value notifies readers.
 */
package br.com.mivolin.messenger.messenger

import androidx.compose.runtime.MutableState

internal class ToggleOwnerSegment(
    private val filters: MutableState<InboxFilterState>,
) : () -> Unit {
    override fun invoke() {
        filters.value = filters.value.copy(
            ownerSegment = if (filters.value.ownerSegment == InboxOwnerSegment.MINE) {
                InboxOwnerSegment.ALL
            } else {
                InboxOwnerSegment.MINE
            },
        )
    }
}
