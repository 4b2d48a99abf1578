package br.com.mivolin.messenger.messenger

/**
 * Index callback that ignores its argument; one shared instance serves every caller.
 */
private object ConversationIndexNoOp : (Int) -> Unit {
    override fun invoke(p1: Int) {}
}
