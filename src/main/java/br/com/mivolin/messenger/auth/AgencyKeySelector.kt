/*
 * Uses each AgencySummary's agencyId as its identifying key.
 */
package br.com.mivolin.messenger.auth

private val AgencyKeySelector: (AgencySummary) -> Any = { it.agencyId }
