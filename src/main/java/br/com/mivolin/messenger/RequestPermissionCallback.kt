/*
 * Handles a permission result by registering the current push token for the signed-in agency, run
 * on the activity's lifecycle scope.
 */
package br.com.mivolin.messenger

import android.os.Build
import androidx.lifecycle.lifecycleScope
import br.com.mivolin.messenger.auth.AuthUiState
import br.com.mivolin.messenger.push.PushCoordinator
import kotlinx.coroutines.launch

class RequestPermissionCallback(
    private val activity: MainActivity,
    private val authStateDelegate: androidx.compose.runtime.State<AuthUiState>,
    private val pushCoordinator: PushCoordinator,
) : (Boolean) -> Unit {
    override fun invoke(granted: Boolean) {
        if (!granted) return
        // With no auth state or effective agency id there is nothing to register for, so it
        // returns silently.
        val agencyId = authStateDelegate.value.authState?.effectiveAgencyId ?: return
        activity.lifecycleScope.launch {
            // Errors from registration are caught and discarded.
            runCatching {
                // The device model names the device, or "Android" when it is null.
                pushCoordinator.registerCurrentToken(agencyId, Build.MODEL ?: "Android")
            }
        }
    }
}
