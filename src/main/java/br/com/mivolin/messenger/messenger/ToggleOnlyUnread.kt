/*
 * Flips the only-unread filter and copies every other field into the new state unchanged.
 */
package br.com.mivolin.messenger.messenger

import androidx.compose.runtime.MutableState

internal class ToggleOnlyUnread(
    private val filters: MutableState<InboxFilterState>,
) : () -> Unit {
    override fun invoke() {
        filters.value = filters.value.copy(onlyUnread = !filters.value.onlyUnread)
    }
}
