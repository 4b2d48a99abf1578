package br.com.mivolin.messenger

/**
 * A single shared instance; invoking it does nothing and keeps no state.
 */
private object NoOpAction : Function0<Unit> {

    override fun invoke() = Unit
}
