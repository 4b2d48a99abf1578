/*
 * Private Boolean callback that ignores its value and does nothing.
 */
package br.com.mivolin.messenger.messenger

private object CopilotChatToggleNoOp : (Boolean) -> Unit {
    override fun invoke(p1: Boolean) {}
}
