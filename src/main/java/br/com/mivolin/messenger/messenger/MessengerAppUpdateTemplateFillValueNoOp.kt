/*
 * Singleton (Int, String) -> Unit that discards both the Int and String.
 */
package br.com.mivolin.messenger.messenger

internal object MessengerAppUpdateTemplateFillValueNoOp : (Int, String) -> Unit { override fun invoke(p1: Int, p2: String) {} }
