/*
 * Sets the shared selected-tab state to the support tab when invoked, and does nothing else.
 */
package br.com.mivolin.messenger

import androidx.compose.runtime.MutableState

internal class SelectSupportTabAction(
    private val selectedTabDelegate: MutableState<MainTab>,
) : () -> Unit {
    override fun invoke() {
        selectedTabDelegate.value = MainTab.SUPPORT
    }
}
