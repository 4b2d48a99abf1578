package br.com.mivolin.messenger

import androidx.compose.runtime.MutableState

/**
 * Writing the state's value recomposes every composable that reads it.
 */
internal fun selectConversationsTab(selectedTab: MutableState<MainTab>) {
    selectedTab.value = MainTab.CONVERSATIONS
}
