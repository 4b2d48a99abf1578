/*
 * Singleton (Int) -> Unit whose invoke ignores the Int and does nothing.
 */
package br.com.mivolin.messenger.messenger

internal object MessengerAppChangeStageNoOp : (Int) -> Unit { override fun invoke(p1: Int) {} }
