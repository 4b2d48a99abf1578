package br.com.mivolin.messenger.messenger

/**
 * Does nothing when called; as an object it is one shared instance.
 */
internal object ConversationRowMarkUnreadNoOp : () -> Unit {
    override fun invoke() {
    }
}
