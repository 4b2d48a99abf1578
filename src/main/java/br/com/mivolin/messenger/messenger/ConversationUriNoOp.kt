/*
 * Placeholder callback that ignores both the Uri and the index.
 */
package br.com.mivolin.messenger.messenger

import android.net.Uri

internal object ConversationUriNoOp : (Uri, Int) -> Unit {
    override fun invoke(p1: Uri, p2: Int) {}
}
