/*
 * Placeholder action with no arguments that does nothing when invoked.
 */
package br.com.mivolin.messenger.messenger

internal object ConversationNoOp : () -> Unit {
    override fun invoke() {}
}
