/*
 * Reads copilotViewModel from the given MainActivity and calls openHistory on it.
 */
package br.com.mivolin.messenger

internal fun openCopilotHistory(activity: MainActivity) = activity.copilotViewModel.openHistory()
