/*
 * Compose calls dispose when this effect leaves composition or restarts, and dispose releases the
 * audio playback controller.
 */
package br.com.mivolin.messenger.messenger

import androidx.compose.runtime.DisposableEffectResult
import br.com.mivolin.messenger.core.audio.AudioPlaybackController

internal class ConversationAudioDisposeEffect(private val audioPlaybackController: AudioPlaybackController) :
    DisposableEffectResult {
    override fun dispose() {
        audioPlaybackController.release()
    }
}
