/*
 * Passes the current auth session to the copilot view model each time this suspend block runs; the
 * scope argument is unused.
 */
package br.com.mivolin.messenger

import kotlinx.coroutines.CoroutineScope

internal class CopilotSessionSync(
    private val activity: MainActivity,
    private val authState: androidx.compose.runtime.State<br.com.mivolin.messenger.auth.AuthUiState>,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        activity.copilotViewModel.onSessionChanged(authState.value.authState)
    }
}
