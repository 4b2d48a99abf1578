package br.com.mivolin.messenger.messenger

/**
 * Both arguments are ignored, so invoking this has no effect.
 */
internal object MediaBoxOpenImageNoOp : (String, String?) -> Unit { override fun invoke(p1: String, p2: String?) {} }
