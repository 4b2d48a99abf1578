/*
 * Packages AuthViewModel's openAgencyPicker call as a no-argument function object usable as a
 * callback.
 */
package br.com.mivolin.messenger

import br.com.mivolin.messenger.auth.AuthViewModel


internal class OpenAgencyPickerAction(
    private val receiver: AuthViewModel,
) : () -> Unit {
    override fun invoke() {
        (receiver as AuthViewModel).openAgencyPicker()
    }
}
