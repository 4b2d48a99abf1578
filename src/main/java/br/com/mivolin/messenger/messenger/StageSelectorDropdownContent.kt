/*
 * Renders the pipeline picker inside an exposed dropdown box: a read-only text field showing the
 * chosen pipeline, anchored to a menu with one item for each entry in pipelineIds. Whether the
 * menu is open is held in pipelineDropdownExpanded, which the dismiss callback and every item's
 * action share. Each item click is handled by a SelectPipelineAction, which also receives the
 * stages, the current stage name and both selection states.
 */
package br.com.mivolin.messenger.messenger

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowDropDown
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ExposedDropdownMenuBoxScope
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.sp
import br.com.mivolin.messenger.ui.theme.ink500
import br.com.mivolin.messenger.ui.theme.ink900
import br.com.mivolin.messenger.ui.theme.iqSansFontFamily

/** Conteúdo do seletor de funil: campo somente leitura ancorado ao menu com a lista de funis. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
internal fun ExposedDropdownMenuBoxScope.StageSelectorDropdownContent(
    selectedPipelineId: MutableState<Int?>,
    pipelineNames: Map<Int, String>,
    pipelineDropdownExpanded: MutableState<Boolean>,
    pipelineIds: List<Int>,
    stages: List<PipelineStage>,
    currentStageName: String,
    selectedStageId: MutableState<Int?>,
) {
    // The shown text comes from pipelineNames. An id missing from that map falls back to "Funil
    // <id>", and no selection shows "Funil". For example, if id 7 is absent from the map, the
    // field shows "Funil 7". The field is read-only and marked as the menu anchor, so its text
    // changes only through a selection.
    OutlinedTextField(
        value =
            selectedPipelineId.value?.let { pipelineNames[it] ?: "Funil ${it}" } ?: "Funil",
        onValueChange = StageSearchIgnored,
        modifier =
            Modifier
                .fillMaxWidth()
                .menuAnchor(),
        readOnly = true,
        textStyle =
            TextStyle(
                color = ink900,
                fontSize = 14.sp,
                fontFamily = iqSansFontFamily,
            ),
        label = {
            Text(
                "Funil",
                style = MaterialTheme.typography.labelSmall,
                color = ink500,
            )
        },
        trailingIcon = {
            Icon(
                Icons.Filled.ArrowDropDown,
                contentDescription = null,
            )
        },
    )
    // Opens and closes only through pipelineDropdownExpanded. Picking an item is handled by
    // SelectPipelineAction.
    ExposedDropdownMenu(
        expanded = pipelineDropdownExpanded.value,
        onDismissRequest = remember {
            // remember builds the dismiss callback once and reuses it across recompositions. It
            // works on the pipelineDropdownExpanded state object it holds.
            CloseStageDropdown(pipelineDropdownExpanded)
        },
    ) {
        // Items follow the order of pipelineIds, and an empty list gives a menu with no items.
        pipelineIds.forEach { pid ->
            DropdownMenuItem(
                text = { PipelineNameText(pipelineNames, pid)() },
                onClick =
                    SelectPipelineAction(
                        pipelineId = pid,
                        stages = stages,
                        selectedPipelineId = selectedPipelineId,
                        pipelineDropdownExpanded = pipelineDropdownExpanded,
                        currentStageName = currentStageName,
                        selectedStageId = selectedStageId,
                    ),
            )
        }
    }
}
