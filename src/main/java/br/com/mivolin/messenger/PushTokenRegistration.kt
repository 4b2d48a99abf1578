/*
 * Registers this device's push token for the session's effective agency. It does so only when the
 * user is signed in, has not opted out and has notification permission.
 */
package br.com.mivolin.messenger

import android.os.Build

import br.com.mivolin.messenger.push.PushCoordinator

import kotlinx.coroutines.CoroutineScope

internal class PushTokenRegistration(
    private val pushCoordinator: PushCoordinator,
    private val requestPermission: androidx.activity.compose.ManagedActivityResultLauncher<String, Boolean>,
    private val authState: androidx.compose.runtime.State<br.com.mivolin.messenger.auth.AuthUiState>,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        if (!authState.value.authenticated) return
        if (pushCoordinator.isPushOptedOut()) return
        val agencyId = authState.value.authState?.effectiveAgencyId ?: return
        // Without permission, this asks for it on Android 13 and newer, then returns without
        // registering, so a later run must do the registration.
        if (!pushCoordinator.notificationsPermissionGranted()) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                requestPermission.launch("android.permission.POST_NOTIFICATIONS")
            }
            return
        }
        // Registration failures are swallowed here; the device model name falls back to "Android".
        runCatching { pushCoordinator.registerCurrentToken(agencyId, Build.MODEL ?: "Android") }
    }
}
