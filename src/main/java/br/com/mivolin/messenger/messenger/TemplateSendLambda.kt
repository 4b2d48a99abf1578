/*
 * Wraps onSend as a callback object that just calls it.
 */
package br.com.mivolin.messenger.messenger

internal class TemplateSendLambda(
    private val onSend: () -> Unit,
) : () -> Unit {
    override fun invoke() {
        onSend()
    }
}
