/*
 * Empties the shared search query state when invoked, so anything reading it sees an empty query.
 */
package br.com.mivolin.messenger.messenger

import androidx.compose.runtime.MutableState

internal class ClearSearchQuery(
    private val searchQuery: MutableState<String>,
) : () -> Unit {
    override fun invoke() {
        searchQuery.value = ""
    }
}
