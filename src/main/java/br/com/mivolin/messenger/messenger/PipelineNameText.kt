/*
 * Composable label that shows a pipeline's name, looked up by id in the given map, as 14 sp sans
 * text.
 */
package br.com.mivolin.messenger.messenger

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.sp

import br.com.mivolin.messenger.ui.theme.IqSansFontFamily

internal class PipelineNameText(
    private val pipelineNames: Map<Int, String>,
    private val pipelineId: Int,
) {
    @Composable
    operator fun invoke() {
        Text(
            text = pipelineNames[pipelineId] ?: "Funil $pipelineId",
            fontSize = 14.sp,
            fontFamily = IqSansFontFamily,
        )
    }
}
