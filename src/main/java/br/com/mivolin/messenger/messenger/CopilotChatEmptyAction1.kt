/*
 * Private action with no arguments whose invoke does nothing.
 */
package br.com.mivolin.messenger.messenger

private object CopilotChatEmptyAction1 : () -> Unit {
    override fun invoke() {}
}
