/*
 * Polls the groups view model while the user is signed in and on the groups tab. Each pass
 * refreshes either the open conversation's messages or the conversation list.
 */
package br.com.mivolin.messenger

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay

internal class GroupsRefreshLoop(
    private val activity: MainActivity,
    private val authState: androidx.compose.runtime.State<br.com.mivolin.messenger.auth.AuthUiState>,
    private val selectedTab: androidx.compose.runtime.MutableState<br.com.mivolin.messenger.MainTab>,
    private val groupsState: androidx.compose.runtime.State<br.com.mivolin.messenger.internal.InternalConversationsUiState>,
    private val groupsComposerFocused: androidx.compose.runtime.MutableState<Boolean>,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // Auth and tab are checked only once, here; the loop runs until the calling coroutine is
        // cancelled.
        if (!authState.value.authenticated || selectedTab.value != MainTab.GROUPS) return
        // With a conversation open, the first refresh waits 6 s; otherwise it waits 12 s.
        delay(if (groupsState.value.selectedConversationId != null) 6000L else 12000L)
        while (true) {
            // While the composer has focus, the refresh is skipped but the timer keeps running.
            if (!groupsComposerFocused.value) {
                if (groupsState.value.selectedConversationId != null) {
                    activity.groupsViewModel.refreshMessages()
                } else {
                    activity.groupsViewModel.refreshList()
                }
            }
            // The interval is re-read after each pass, so opening or closing a conversation
            // changes the pace.
            delay(if (groupsState.value.selectedConversationId != null) 6000L else 12000L)
        }
    }
}
