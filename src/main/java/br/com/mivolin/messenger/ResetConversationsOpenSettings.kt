/*
 * A no-argument callback that first sets the shared selected tab to conversations, then calls
 * openSettings on the activity's messengerViewModel.
 */
package br.com.mivolin.messenger

import androidx.compose.runtime.MutableState

internal class ResetConversationsOpenSettings(
    private val activity: MainActivity,
    private val selectedTab: MutableState<MainTab>,
) : Function0<Unit> {

    override fun invoke() {
        selectedTab.value = MainTab.CONVERSATIONS
        activity.messengerViewModel.openSettings()
    }
}
