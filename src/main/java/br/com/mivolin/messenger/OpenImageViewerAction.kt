package br.com.mivolin.messenger

import br.com.mivolin.messenger.messenger.MessengerViewModel

import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * The descriptor shows two Strings but does not encode nullability; only the Kotlin type marks
 * title as nullable.
 */
private class OpenImageViewerAction(
    receiver: MessengerViewModel,
) : FunctionReferenceImpl(
        2,
        receiver,
        MessengerViewModel::class.java,
        "openImageViewer",
        "openImageViewer(Ljava/lang/String;Ljava/lang/String;)V",
        0,
    ),
    (String, String?) -> Unit {
    override fun invoke(url: String, title: String?) {
        (receiver as MessengerViewModel).openImageViewer(url, title)
    }
}
