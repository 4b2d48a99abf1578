/*
 * Handles the push toggle in a coroutine on the activity's lifecycle scope. Turning it on clears
 * the opt-out flag, then either registers the current token for the effective agency or requests
 * notification permission. Turning it off sets the opt-out flag and unregisters the token. The
 * push status refresh runs last on every path.
 */
package br.com.mivolin.messenger

import android.Manifest
import android.os.Build

import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.runtime.State
import androidx.lifecycle.lifecycleScope

import br.com.mivolin.messenger.auth.AuthUiState
import br.com.mivolin.messenger.push.PushCoordinator

import kotlinx.coroutines.launch

internal class PushPermissionAction(
    private val activity: MainActivity,
    private val pushCoordinator: PushCoordinator,
    private val requestPermission: ManagedActivityResultLauncher<String, Boolean>,
    private val authStateDelegate: State<AuthUiState>,
) : (Boolean) -> Unit {
    override fun invoke(enabled: Boolean) {
        activity.lifecycleScope.launch {
            // Every path ends by refreshing the push status below.
            run {
                if (enabled) {
                    pushCoordinator.setPushOptOut(false)
                    val authState = authStateDelegate.value.authState
                    // With no auth state or no effective agency, registration is skipped, but the
                    // opt-out flag stays cleared.
                    val agencyId = authState?.effectiveAgencyId ?: return@run
                    if (!pushCoordinator.notificationsPermissionGranted()) {
                        // POST_NOTIFICATIONS is a runtime permission only from API 33, so older
                        // devices get no request and registration is skipped this time.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                            requestPermission.launch(
                                Manifest.permission.POST_NOTIFICATIONS,
                            )
                        }
                        return@run
                    }
                    // runCatching swallows registration failures so the status refresh still runs,
                    // and a null model name falls back to "Android".
                    runCatching { pushCoordinator.registerCurrentToken(agencyId, Build.MODEL ?: "Android") }
                } else {
                    // Quando desativado no app, marca opt-out e desregistra o token.
                    pushCoordinator.setPushOptOut(true)
                    runCatching { pushCoordinator.unregisterCurrentToken() }
                }
            }
            activity.messengerViewModel.refreshPushStatus()
        }
    }
}
