/*
 * Confirm callback that forwards the currently selected stage id to onConfirm.
 */
package br.com.mivolin.messenger.messenger

import androidx.compose.runtime.MutableState

internal class StageConfirmLambda(
    private val selectedStageId: MutableState<Int?>,
    private val onConfirm: (Int) -> Unit,
) : () -> Unit {
    override fun invoke() {
        val chosenStageId = selectedStageId.value
        // If no stage is selected, confirming does nothing.
        if (chosenStageId != null) {
            onConfirm(chosenStageId)
        }
    }
}
