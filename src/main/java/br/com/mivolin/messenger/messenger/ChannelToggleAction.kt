/*
 * Toggles one channel in the draft filter: removed when active, added otherwise.
 */
package br.com.mivolin.messenger.messenger

import androidx.compose.runtime.MutableState

internal class ChannelToggleAction(
    private val active: Boolean,
    private val channel: String,
    private val draftState: MutableState<InboxFilterState>,
) : () -> Unit {
    override fun invoke() {
        // Set minus and plus change nothing when the channel is already absent or already present.
        draftState.value = draftState.value.copy(
            channels = if (active)
                draftState.value.channels - channel
            else
                draftState.value.channels + channel,
        )
    }
}
