/*
 * A single shared no-argument callback that does nothing and returns Unit.
 */
package br.com.mivolin.messenger

internal object NoOpAction : Function0<Unit> {

    override fun invoke() = Unit
}
