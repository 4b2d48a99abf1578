/*
 * Stateless () -> Unit object; every call returns at once with no effect.
 */
package br.com.mivolin.messenger.messenger

internal object MessengerAppCloseConversationNoOp : () -> Unit { override fun invoke() { } }
