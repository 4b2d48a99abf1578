package br.com.mivolin.messenger

import androidx.compose.runtime.State
import androidx.lifecycle.lifecycleScope

import br.com.mivolin.messenger.auth.AuthUiState

import kotlinx.coroutines.launch

// Syncs the push token for the current auth state, then refreshes the push status.
internal class PushTokenSyncAction(
    private val activity: MainActivity,
    private val authUiState: State<AuthUiState>,
) : () -> Unit {
    override fun invoke() {
        activity.lifecycleScope.launch {
            // Auth state is read inside the coroutine, so the value is taken when it runs, not
            // when invoked.
            val authState = authUiState.value.authState
            activity.syncPushTokenIfPossible(authState)
            activity.messengerViewModel.refreshPushStatus()
        }
    }
}
