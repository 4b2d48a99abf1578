/*
 * Binds a fixed index so that onValueChange receives each edit together with its position.
 */
package br.com.mivolin.messenger.messenger

internal class TemplateValueChangeLambda(
    private val onValueChange: (Int, String) -> Unit,
    private val index: Int,
) : (String) -> Unit {
    override fun invoke(it: String) {
        onValueChange(index, it)
    }
}
