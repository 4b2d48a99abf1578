/*
 * Writes the new unread-only flag into the draft filter and keeps its other fields by copy.
 */
package br.com.mivolin.messenger.messenger

import androidx.compose.runtime.MutableState

internal class OnlyUnreadChangeAction(
    private val draftState: MutableState<InboxFilterState>,
) : (Boolean) -> Unit {
    override fun invoke(onlyUnread: Boolean) {
        draftState.value = draftState.value.copy(onlyUnread = onlyUnread)
    }
}
