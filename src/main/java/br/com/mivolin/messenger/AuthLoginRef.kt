/*
 * Wraps AuthViewModel.login as a function value, passing both strings through in order.
 */
package br.com.mivolin.messenger

import br.com.mivolin.messenger.auth.AuthViewModel

internal class AuthLoginRef(private val receiver: AuthViewModel) : (String, String) -> Unit {
    override fun invoke(p1: String, p2: String) {
        receiver.login(p1, p2)
    }
}
