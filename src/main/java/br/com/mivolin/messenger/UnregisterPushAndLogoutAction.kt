/*
 * In one lifecycle-scope coroutine, clears the push opt-out flag, unregisters the current token,
 * and then logs out.
 */
package br.com.mivolin.messenger

import androidx.lifecycle.lifecycleScope

import br.com.mivolin.messenger.push.PushCoordinator

import kotlinx.coroutines.launch

internal class UnregisterPushAndLogoutAction(
    private val activity: MainActivity,
    private val pushCoordinator: PushCoordinator,
) : () -> Unit {
    override fun invoke() {
        activity.lifecycleScope.launch {
            pushCoordinator.setPushOptOut(false)
            // runCatching keeps a failed unregister from stopping the logout that follows.
            runCatching { pushCoordinator.unregisterCurrentToken() }
            activity.authViewModel.logout()
        }
    }
}
