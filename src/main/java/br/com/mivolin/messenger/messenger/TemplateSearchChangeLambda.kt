/*
 * Text-change callback that writes each new search text into the shared search state.
 */
package br.com.mivolin.messenger.messenger

import androidx.compose.runtime.MutableState

internal class TemplateSearchChangeLambda(
    private val search: MutableState<String>,
) : (String) -> Unit {
    override fun invoke(it: String) {
        search.value = it
    }
}
