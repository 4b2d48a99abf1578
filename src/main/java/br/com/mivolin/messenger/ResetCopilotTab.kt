/*
 * A no-argument callback that sets the shared selected tab to the Copilot tab.
 */
package br.com.mivolin.messenger

import androidx.compose.runtime.MutableState

internal class ResetCopilotTab(
    private val selectedTab: MutableState<MainTab>,
) : Function0<Unit> {

    override fun invoke() {
        selectedTab.value = MainTab.COPILOT
    }
}
