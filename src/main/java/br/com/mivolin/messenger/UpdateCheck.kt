/*
 * Runs the update check with the application context and stores its result in the shared
 * update-info state, replacing any earlier value.
 */
package br.com.mivolin.messenger

import br.com.mivolin.messenger.core.update.AppUpdateChecker

import kotlinx.coroutines.CoroutineScope

internal class UpdateCheck(
    private val activity: MainActivity,
    private val updateInfo: androidx.compose.runtime.MutableState<br.com.mivolin.messenger.core.update.UpdateInfo?>,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        updateInfo.value = AppUpdateChecker.checkForUpdate(activity.applicationContext)
    }
}
