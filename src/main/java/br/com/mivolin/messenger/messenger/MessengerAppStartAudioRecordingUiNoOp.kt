/*
 * Singleton (Uri) -> Unit that ignores the Uri and performs no work.
 */
package br.com.mivolin.messenger.messenger

import android.net.Uri

internal object MessengerAppStartAudioRecordingUiNoOp : (Uri) -> Unit { override fun invoke(p1: Uri) {} }
