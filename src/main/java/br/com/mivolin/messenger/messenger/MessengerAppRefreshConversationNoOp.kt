/*
 * Singleton () -> Unit whose invoke returns at once, changing nothing.
 */
package br.com.mivolin.messenger.messenger

internal object MessengerAppRefreshConversationNoOp : () -> Unit { override fun invoke() {} }
