/*
 * Switches the draft filter's owner segment to QUEUE; the other fields are carried over by copy.
 */
package br.com.mivolin.messenger.messenger

import androidx.compose.runtime.MutableState

internal class SelectQueueSegmentAction(
    private val draftState: MutableState<InboxFilterState>,
) : () -> Unit {
    override fun invoke() {
        draftState.value = draftState.value.copy(ownerSegment = InboxOwnerSegment.QUEUE)
    }
}
