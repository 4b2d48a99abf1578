/*
 * Click callback that records this stage's id as the selection in the shared selectedStageId
 * state.
 */
package br.com.mivolin.messenger.messenger

import androidx.compose.runtime.MutableState

internal class StageSelectLambda(
    private val selectedStageId: MutableState<Int?>,
    private val stage: PipelineStage,
) : () -> Unit {
    override fun invoke() {
        selectedStageId.value = stage.id
    }
}
