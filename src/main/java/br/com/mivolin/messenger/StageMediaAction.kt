/*
 * Packages the view model's stageMedia call as a function taking a StagedMedia value, which it
 * hands to the view model unchanged.
 */
package br.com.mivolin.messenger

import br.com.mivolin.messenger.messenger.MessengerViewModel
import br.com.mivolin.messenger.messenger.StagedMedia

internal class StageMediaAction(
    private val receiver: MessengerViewModel,
) : (StagedMedia) -> Unit {
    override fun invoke(stagedMedia: StagedMedia) {
        (receiver as MessengerViewModel).stageMedia(stagedMedia)
    }
}
