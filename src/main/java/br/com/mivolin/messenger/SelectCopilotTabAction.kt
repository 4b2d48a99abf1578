/*
 * Sets the shared selected-tab state to the copilot tab when invoked, and does nothing else.
 */
package br.com.mivolin.messenger

import androidx.compose.runtime.MutableState

internal class SelectCopilotTabAction(
    private val selectedTabDelegate: MutableState<MainTab>,
) : () -> Unit {
    override fun invoke() {
        selectedTabDelegate.value = MainTab.COPILOT
    }
}
