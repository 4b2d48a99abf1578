package br.com.mivolin.messenger.messenger

/**
 * Both arguments are ignored; the nullable second one needs no check.
 */
internal object MessageBubbleOpenImageNoOp : (String, String?) -> Unit { override fun invoke(p1: String, p2: String?) {} }
