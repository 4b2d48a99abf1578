/*
 * Passes the draft filter's current value to onApply; edits to the draft stay local until then.
 */
package br.com.mivolin.messenger.messenger

import androidx.compose.runtime.MutableState

internal class ApplyFilterAction(
    private val onApply: (InboxFilterState) -> Unit,
    private val draftState: MutableState<InboxFilterState>,
) : () -> Unit {
    override fun invoke() {
        onApply(draftState.value)
    }
}
