/*
 * Stateless () -> Unit singleton; each invocation returns without any effect.
 */
package br.com.mivolin.messenger.messenger

internal object MessengerAppCloseTemplateFillNoOp : () -> Unit { override fun invoke() {} }
