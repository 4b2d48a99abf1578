/*
 * Callable wrapper that forwards each call to the given logout callback.
 */
package br.com.mivolin.messenger.messenger

internal class SettingsLogoutAction(private val onLogout: () -> Unit) : () -> Unit {
    override fun invoke() {
        onLogout()
    }
}
