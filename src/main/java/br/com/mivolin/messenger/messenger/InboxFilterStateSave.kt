/*
 * Flattens an inbox filter to strings: segment, unread, closed, period, then channels.
 */
package br.com.mivolin.messenger.messenger

import androidx.compose.runtime.saveable.SaverScope

internal object InboxFilterStateSave : (SaverScope, InboxFilterState) -> List<String> {
    override fun invoke(scope: SaverScope, state: InboxFilterState): List<String> {
        // InboxFilterStateRestore reads the four-entry prefix by position.
        return listOf(
            state.ownerSegment.name,
            state.onlyUnread.toString(),
            state.showClosed.toString(),
            state.period.name,
        ) + state.channels.toList()
    }
}
