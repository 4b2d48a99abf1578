/*
 * Stateless (Int) -> Unit singleton whose invoke discards its Int argument.
 */
package br.com.mivolin.messenger.messenger

internal object MessengerAppMarkLeadUnreadNoOp : (Int) -> Unit { override fun invoke(p1: Int) {} }
