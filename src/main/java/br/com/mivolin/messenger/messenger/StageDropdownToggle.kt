/*
 * Callable that sets the shared dropdown expanded flag to the value it receives, opening or
 * closing it.
 */
package br.com.mivolin.messenger.messenger

import androidx.compose.runtime.MutableState

internal class StageDropdownToggle(private val pipelineDropdownExpanded: MutableState<Boolean>) : (Boolean) -> Unit {
    override fun invoke(it: Boolean) {
        pipelineDropdownExpanded.value = it
    }
}
