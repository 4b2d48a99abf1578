/*
 * Resets the draft filter's owner segment to ALL and copies the rest, so other draft edits
 * survive.
 */
package br.com.mivolin.messenger.messenger

import androidx.compose.runtime.MutableState

internal class SelectAllSegmentAction(
    private val draftState: MutableState<InboxFilterState>,
) : () -> Unit {
    override fun invoke() {
        draftState.value = draftState.value.copy(ownerSegment = InboxOwnerSegment.ALL)
    }
}
