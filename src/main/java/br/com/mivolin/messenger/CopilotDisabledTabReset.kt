package br.com.mivolin.messenger

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope

internal class CopilotDisabledTabReset(
    private val copilotEnabled: Boolean,
    private val selectedTab: MutableState<MainTab>,
) : suspend (CoroutineScope) -> Unit {

    // Falls back to the conversations tab when Copilot is off while its tab is selected.
    override suspend fun invoke(scope: CoroutineScope) {
        // copilotEnabled is fixed at construction, so a later toggle takes effect only through a
        // new instance.
        if (!copilotEnabled && selectedTab.value == MainTab.COPILOT) {
            selectedTab.value = MainTab.CONVERSATIONS
        }
    }
}
