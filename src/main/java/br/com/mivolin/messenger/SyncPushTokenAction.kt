/*
 * In one coroutine on the activity's lifecycle scope, syncs the push token for the auth state and
 * then triggers a test push. The test push waits for the sync to finish.
 */
package br.com.mivolin.messenger

import androidx.compose.runtime.State
import androidx.lifecycle.lifecycleScope

import br.com.mivolin.messenger.auth.AuthUiState

import kotlinx.coroutines.launch

internal class SyncPushTokenAction(
    private val activity: MainActivity,
    private val authStateDelegate: State<AuthUiState>,
) : () -> Unit {
    override fun invoke() {
        activity.lifecycleScope.launch {
            // The auth state is read when the coroutine runs, not when the action is built.
            activity.syncPushTokenIfPossible(authStateDelegate.value.authState)
            activity.messengerViewModel.testPush()
        }
    }
}
