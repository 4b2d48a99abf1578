/*
 * Binds a retry callback to one message, passing its local id when invoked.
 */
package br.com.mivolin.messenger.messenger

/**
 * Requires a non-null localId at call time, or invoke throws NullPointerException.
 */
internal class MessageBubbleRetry(val onRetry: (String) -> Unit, val message: ConversationMessage) : () -> Unit { override fun invoke() = onRetry(message.localId!!) }
