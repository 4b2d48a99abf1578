package br.com.mivolin.messenger

import br.com.mivolin.messenger.auth.AuthViewModel

import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * The owner is AuthViewModel; the cast in invoke must use the same class.
 */
private class OpenAgencyPickerAction(
    receiver: AuthViewModel,
) : FunctionReferenceImpl(0, receiver, AuthViewModel::class.java, "openAgencyPicker", "openAgencyPicker()V", 0),
    () -> Unit {
    override fun invoke() {
        (receiver as AuthViewModel).openAgencyPicker()
    }
}
