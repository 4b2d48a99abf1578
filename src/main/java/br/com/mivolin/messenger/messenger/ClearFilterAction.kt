/*
 * Forwards the call to the clear callback without touching any draft state.
 */
package br.com.mivolin.messenger.messenger

internal class ClearFilterAction(
    private val onClear: () -> Unit,
) : () -> Unit {
    override fun invoke() {
        onClear()
    }
}
