/*
 * Singleton (Uri, Int) -> Unit that ignores both the Uri and Int.
 */
package br.com.mivolin.messenger.messenger

import android.net.Uri

internal object MessengerAppFinishAudioRecordingNoOp : (Uri, Int) -> Unit { override fun invoke(uri: Uri, value: Int) { } }
