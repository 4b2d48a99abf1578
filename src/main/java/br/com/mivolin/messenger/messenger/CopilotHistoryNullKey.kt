/*
 * Private function that returns null for any input it receives.
 */
package br.com.mivolin.messenger.messenger

private object CopilotHistoryNullKey : (Any?) -> Any? {
    override fun invoke(p1: Any?): Any? = null
}
