/*
 * Packages the view model's openImageViewer call as a function of a URL and an optional title; a
 * null title is passed on as is.
 */
package br.com.mivolin.messenger

import br.com.mivolin.messenger.messenger.MessengerViewModel

internal class OpenImageViewerAction(
    private val receiver: MessengerViewModel,
) : (String, String?) -> Unit {
    override fun invoke(url: String, title: String?) {
        (receiver as MessengerViewModel).openImageViewer(url, title)
    }
}
