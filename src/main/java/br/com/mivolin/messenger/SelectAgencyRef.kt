/*
 * Wraps selectAgency on the auth view model as a function value taking an integer.
 */
package br.com.mivolin.messenger

import br.com.mivolin.messenger.auth.AuthViewModel

internal class SelectAgencyRef(private val receiver: AuthViewModel) : (Int) -> Unit {
    override fun invoke(p1: Int) {
        receiver.selectAgency(p1)
    }
}
