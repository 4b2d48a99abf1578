/*
 * Stateless (String) -> Unit singleton; the String argument is ignored entirely.
 */
package br.com.mivolin.messenger.messenger

internal object MessengerAppSendStagedMediaNoOp : (String) -> Unit { override fun invoke(p1: String) {} }
