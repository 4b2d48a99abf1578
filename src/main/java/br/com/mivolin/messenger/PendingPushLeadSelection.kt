/*
 * Once the user is signed in, this selects the lead named by the latest push in the messenger view
 * model.
 */
package br.com.mivolin.messenger

import kotlinx.coroutines.CoroutineScope

internal class PendingPushLeadSelection(
    private val activity: MainActivity,
    private val latestPushLeadId: androidx.compose.runtime.State<Int?>,
    private val authState: androidx.compose.runtime.State<br.com.mivolin.messenger.auth.AuthUiState>,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        val targetLeadId = latestPushLeadId.value ?: return
        if (!authState.value.authenticated) return
        activity.messengerViewModel.selectLead(targetLeadId)
        // This is cleared only after selection, so a run made while signed out leaves the pending
        // id untouched.
        activity.pendingPushLeadId = null
    }
}
