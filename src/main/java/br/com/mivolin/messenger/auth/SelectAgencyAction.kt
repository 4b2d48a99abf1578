/*
 * Binds one agency to the selection callback, passing its agencyId when invoked.
 */
package br.com.mivolin.messenger.auth

private fun SelectAgencyAction(
    onSelectAgency: (Int) -> Unit,
    agency: AgencySummary,
): () -> Unit = { onSelectAgency(agency.agencyId) }
