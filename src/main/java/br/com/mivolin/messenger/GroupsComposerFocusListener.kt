/*
 * A focus callback that copies each reported focus flag into the shared groups-composer state,
 * overwriting the previous value.
 */
package br.com.mivolin.messenger

import androidx.compose.runtime.MutableState

internal class GroupsComposerFocusListener(
    private val groupsComposerFocused: MutableState<Boolean>,
) : Function1<Boolean, Unit> {

    override fun invoke(focused: Boolean) {
        groupsComposerFocused.value = focused
    }
}
