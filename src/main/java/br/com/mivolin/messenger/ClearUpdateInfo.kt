/*
 * A no-argument callback that clears the shared update state by setting it to null, so nothing is
 * held there afterwards.
 */
package br.com.mivolin.messenger

import androidx.compose.runtime.MutableState
import br.com.mivolin.messenger.core.update.UpdateInfo

internal class ClearUpdateInfo(
    private val updateInfo: MutableState<UpdateInfo?>,
) : Function0<Unit> {

    override fun invoke() {
        updateInfo.value = null
    }
}
