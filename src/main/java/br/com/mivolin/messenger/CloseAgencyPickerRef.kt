/*
 * Wraps closeAgencyPicker on the auth view model as a no-argument function value.
 */
package br.com.mivolin.messenger

import br.com.mivolin.messenger.auth.AuthViewModel

internal class CloseAgencyPickerRef(private val receiver: AuthViewModel) : () -> Unit {
    override fun invoke() {
        receiver.closeAgencyPicker()
    }
}
