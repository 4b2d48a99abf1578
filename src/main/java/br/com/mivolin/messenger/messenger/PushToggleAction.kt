/*
 * Writes the new value into the shared push state first, then forwards it to the toggle callback.
 */
package br.com.mivolin.messenger.messenger

import androidx.compose.runtime.MutableState

private class PushToggleAction(val onTogglePush: (Boolean) -> Unit, val pushEnabled: MutableState<Boolean>) : (Boolean) -> Unit { override fun invoke(enabled: Boolean) { pushEnabled.value = enabled; onTogglePush(enabled) } }
