/*
 * Turns a per-agency key function into one that looks up items[i] by index.
 */
package br.com.mivolin.messenger.auth

private fun AgencyItemKey(
    key: (AgencySummary) -> Any,
    items: List<AgencySummary>,
): (Int) -> Any = { i -> key(items[i]) }
