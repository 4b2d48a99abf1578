/*
 * Asks the focus requester for focus; the requester must already be attached to a composable.
 */
package br.com.mivolin.messenger.messenger

import androidx.compose.ui.focus.FocusRequester

internal class RequestSearchFocus(
    private val searchFocusRequester: FocusRequester,
) : () -> Unit {
    override fun invoke() {
        searchFocusRequester.requestFocus()
    }
}
