/*
 * Sets the shared selected-tab state to the groups tab when invoked, and does nothing else.
 */
package br.com.mivolin.messenger

import androidx.compose.runtime.MutableState

internal class SelectGroupsTabAction(
    private val selectedTabDelegate: MutableState<MainTab>,
) : () -> Unit {
    override fun invoke() {
        selectedTabDelegate.value = MainTab.GROUPS
    }
}
