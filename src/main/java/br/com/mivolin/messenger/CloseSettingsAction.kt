package br.com.mivolin.messenger

import br.com.mivolin.messenger.messenger.MessengerViewModel

import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * The name and descriptor strings must match closeSettings exactly for equality and reflection.
 */
private class CloseSettingsAction(
    receiver: MessengerViewModel,
) : FunctionReferenceImpl(0, receiver, MessengerViewModel::class.java, "closeSettings", "closeSettings()V", 0),
    () -> Unit {
    override fun invoke() {
        (receiver as MessengerViewModel).closeSettings()
    }
}
