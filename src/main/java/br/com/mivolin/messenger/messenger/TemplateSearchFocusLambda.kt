/*
 * Callback that requests keyboard focus for the template search field through
 * templateSearchFocusRequester when invoked.
 */
package br.com.mivolin.messenger.messenger

import androidx.compose.ui.focus.FocusRequester

internal class TemplateSearchFocusLambda(
    private val templateSearchFocusRequester: FocusRequester,
) : () -> Unit {
    override fun invoke() {
        templateSearchFocusRequester.requestFocus()
    }
}
