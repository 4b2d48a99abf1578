/*
 * Stateless (Boolean) -> Unit singleton that ignores whichever Boolean it receives.
 */
package br.com.mivolin.messenger.messenger

internal object MessengerAppPushToggleNoOp : (Boolean) -> Unit { override fun invoke(p1: Boolean) {} }
