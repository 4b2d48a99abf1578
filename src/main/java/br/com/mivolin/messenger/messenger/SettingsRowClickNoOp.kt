/*
 * Stateless () -> Unit singleton whose multi-line invoke body is still empty, doing nothing.
 */
package br.com.mivolin.messenger.messenger

internal object SettingsRowClickNoOp : () -> Unit {
    override fun invoke() {
    }
}
