/*
 * Writes each new search text straight into the shared query state, replacing the previous value.
 */
package br.com.mivolin.messenger.messenger

import androidx.compose.runtime.MutableState

internal class UpdateSearchQuery(
    private val searchQuery: MutableState<String>,
) : (String) -> Unit {
    override fun invoke(it: String) {
        searchQuery.value = it
    }
}
