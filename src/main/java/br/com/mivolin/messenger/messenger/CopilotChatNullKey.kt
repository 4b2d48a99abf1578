/*
 * Returns null for any input, so every turn gets the same content type.
 */
package br.com.mivolin.messenger.messenger

internal object CopilotChatNullKey : (Any?) -> Any? {
    override fun invoke(p1: Any?): Any? = null
}
