/*
 * Singleton search-text callback that accepts each query and discards it.
 */
package br.com.mivolin.messenger.messenger

internal object StageSearchIgnored : (String) -> Unit {
    override fun invoke(it: String) {
        // Intentionally does nothing.
    }
}
