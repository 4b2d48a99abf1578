/*
 * Shared (Int) -> Unit singleton whose invoke ignores the Int it receives.
 */
package br.com.mivolin.messenger.messenger

internal object MessengerAppTickAudioRecordingNoOp : (Int) -> Unit { override fun invoke(value: Int) { } }
