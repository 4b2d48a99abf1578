/*
 * Stores the switch's new show-closed value in the draft filter and leaves its other fields as
 * they were.
 */
package br.com.mivolin.messenger.messenger

import androidx.compose.runtime.MutableState

internal class ShowClosedChangeAction(
    private val draftState: MutableState<InboxFilterState>,
) : (Boolean) -> Unit {
    override fun invoke(showClosed: Boolean) {
        draftState.value = draftState.value.copy(showClosed = showClosed)
    }
}
