/*
 * Private action with no arguments whose invoke also does nothing.
 */
package br.com.mivolin.messenger.messenger

private object CopilotChatEmptyAction2 : () -> Unit {
    override fun invoke() {}
}
