/*
 * Stateless () -> Unit object; each call returns at once without effect.
 */
package br.com.mivolin.messenger.messenger

internal object MessengerAppOpenContactCardNoOp : () -> Unit { override fun invoke() {} }
