/*
 * Shows the filter sheet by setting its shared visibility flag to true; repeated calls change
 * nothing.
 */
package br.com.mivolin.messenger.messenger

import androidx.compose.runtime.MutableState

internal class OpenFilterSheet(
    private val showFilterSheet: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        showFilterSheet.value = true
    }
}
