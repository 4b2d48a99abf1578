/*
 * Sets the draft filter's period to the one bound at construction and leaves the other fields
 * unchanged.
 */
package br.com.mivolin.messenger.messenger

import androidx.compose.runtime.MutableState

internal class PeriodSelectAction(
    private val period: InboxPeriod,
    private val draftState: MutableState<InboxFilterState>,
) : () -> Unit {
    override fun invoke() {
        draftState.value = draftState.value.copy(period = period)
    }
}
