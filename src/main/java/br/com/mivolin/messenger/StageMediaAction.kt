package br.com.mivolin.messenger

import br.com.mivolin.messenger.messenger.MessengerViewModel
import br.com.mivolin.messenger.messenger.StagedMedia

import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * Arity and descriptor must match stageMedia(StagedMedia); equality and reflection rely on these
 * name and signature strings.
 */
private class StageMediaAction(
    receiver: MessengerViewModel,
) : FunctionReferenceImpl(
        1,
        receiver,
        MessengerViewModel::class.java,
        "stageMedia",
        "stageMedia(Lbr/com/mivolin/messenger/messenger/StagedMedia;)V",
        0,
    ),
    (StagedMedia) -> Unit {
    override fun invoke(stagedMedia: StagedMedia) {
        (receiver as MessengerViewModel).stageMedia(stagedMedia)
    }
}
