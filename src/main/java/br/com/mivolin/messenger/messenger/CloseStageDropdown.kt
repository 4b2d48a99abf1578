/*
 * Callable that collapses a dropdown by setting its shared expanded state to false.
 */
package br.com.mivolin.messenger.messenger

import androidx.compose.runtime.MutableState

internal class CloseStageDropdown(private val pipelineDropdownExpanded: MutableState<Boolean>) : () -> Unit {
    override fun invoke() {
        pipelineDropdownExpanded.value = false
    }
}
