/*
 * Turns a per-agency content-type function into an index-based one that reads items[i].
 */
package br.com.mivolin.messenger.auth

private fun AgencyItemContentType(
    contentType: (AgencySummary) -> Any?,
    items: List<AgencySummary>,
): (Int) -> Any? = { i -> contentType(items[i]) }
