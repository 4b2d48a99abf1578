/*
 * Placeholder index callback that ignores the index and does nothing.
 */
package br.com.mivolin.messenger.messenger

internal object ConversationIndexNoOp : (Int) -> Unit {
    override fun invoke(p1: Int) {}
}
