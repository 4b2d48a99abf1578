/*
 * Switches the draft filter's owner segment to MINE; the other fields are carried over by copy.
 */
package br.com.mivolin.messenger.messenger

import androidx.compose.runtime.MutableState

internal class SelectMineSegmentAction(
    private val draftState: MutableState<InboxFilterState>,
) : () -> Unit {
    override fun invoke() {
        draftState.value = draftState.value.copy(ownerSegment = InboxOwnerSegment.MINE)
    }
}
