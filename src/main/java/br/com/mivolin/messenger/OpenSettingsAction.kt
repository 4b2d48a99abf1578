/*
 * Switches the shared selected tab to conversations, then asks the activity's messenger view model
 * to open settings.
 */
package br.com.mivolin.messenger

import androidx.compose.runtime.MutableState

internal class OpenSettingsAction(
    private val activity: MainActivity,
    private val selectedTabDelegate: MutableState<MainTab>,
) : () -> Unit {
    override fun invoke() {
        selectedTabDelegate.value = MainTab.CONVERSATIONS
        activity.messengerViewModel.openSettings()
    }
}
