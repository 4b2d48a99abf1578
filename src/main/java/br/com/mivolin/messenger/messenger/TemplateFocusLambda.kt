/*
 * Callback that moves keyboard focus to the template variable field through its FocusRequester.
 */
package br.com.mivolin.messenger.messenger

import androidx.compose.ui.focus.FocusRequester

internal class TemplateFocusLambda(
    private val variableFocusRequester: FocusRequester,
) : () -> Unit {
    override fun invoke() {
        variableFocusRequester.requestFocus()
    }
}
