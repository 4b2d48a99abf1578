/*
 * Shared (StagedMedia) -> Unit object whose invoke ignores the StagedMedia value.
 */
package br.com.mivolin.messenger.messenger

internal object MessengerAppStageMediaNoOp : (StagedMedia) -> Unit { override fun invoke(p1: StagedMedia) {} }
