/*
 * Hands the current auth session to the groups view model and then to the support view model each
 * time this suspend block runs.
 */
package br.com.mivolin.messenger

import kotlinx.coroutines.CoroutineScope

internal class GroupsSessionSync(
    private val activity: MainActivity,
    private val authState: androidx.compose.runtime.State<br.com.mivolin.messenger.auth.AuthUiState>,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        activity.groupsViewModel.onSessionChanged(authState.value.authState)
        activity.supportViewModel.onSessionChanged(authState.value.authState)
    }
}
