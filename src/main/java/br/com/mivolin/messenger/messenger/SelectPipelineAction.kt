/*
 * Click action that selects a pipeline, closes the dropdown and tries to keep the current stage
 * name in the new pipeline.
 */
package br.com.mivolin.messenger.messenger

import androidx.compose.runtime.MutableState

internal class SelectPipelineAction(
    private val pipelineId: Int,
    private val stages: List<PipelineStage>,
    private val selectedPipelineId: MutableState<Int?>,
    private val pipelineDropdownExpanded: MutableState<Boolean>,
    private val currentStageName: String,
    private val selectedStageId: MutableState<Int?>,
) : () -> Unit {
    override fun invoke() {
        selectedPipelineId.value = pipelineId
        pipelineDropdownExpanded.value = false
        // Takes the first stage of the new pipeline whose name equals the current one; if none
        // matches, the stage selection becomes null.
        selectedStageId.value = stages.firstOrNull { stage ->
            stage.pipelineId == pipelineId && stage.name == currentStageName
        }?.id
    }
}
