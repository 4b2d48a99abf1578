/*
 * A shared () -> Unit object whose invoke does nothing when called.
 */
package br.com.mivolin.messenger.auth

private object LoginNoOpAction : () -> Unit {
    override fun invoke() {}
}
