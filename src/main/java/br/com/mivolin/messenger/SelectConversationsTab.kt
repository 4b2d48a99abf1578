/*
 * Sets the shared selected tab to conversations in two ways: a reusable callback object, and a
 * plain function given the state directly.
 */
package br.com.mivolin.messenger

import androidx.compose.runtime.MutableState

internal class SelectConversationsTab(
    private val selectedTab: MutableState<MainTab>,
) : Function0<Unit> {

    override fun invoke() {
        selectedTab.value = MainTab.CONVERSATIONS
    }
}

internal fun selectConversationsTab(selectedTab: MutableState<MainTab>) {
    selectedTab.value = MainTab.CONVERSATIONS
}
