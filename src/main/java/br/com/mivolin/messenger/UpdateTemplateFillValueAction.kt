package br.com.mivolin.messenger

import br.com.mivolin.messenger.messenger.MessengerViewModel

import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * Arity 2 matches (Int, String): the descriptor encodes the index as a primitive int before the
 * value; neither is checked here.
 */
private class UpdateTemplateFillValueAction(
    receiver: MessengerViewModel,
) : FunctionReferenceImpl(
        2,
        receiver,
        MessengerViewModel::class.java,
        "updateTemplateFillValue",
        "updateTemplateFillValue(ILjava/lang/String;)V",
        0,
    ),
    (Int, String) -> Unit {
    override fun invoke(index: Int, value: String) {
        (receiver as MessengerViewModel).updateTemplateFillValue(index, value)
    }
}
