/*
 * Placeholder top bar action that does nothing when invoked.
 */
package br.com.mivolin.messenger.messenger

internal object ConversationTopBarNoOp : () -> Unit {
    override fun invoke() {}
}
