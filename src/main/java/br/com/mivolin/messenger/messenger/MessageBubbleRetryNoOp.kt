package br.com.mivolin.messenger.messenger

/**
 * The string argument is ignored, so invoking this has no effect.
 */
internal object MessageBubbleRetryNoOp : (String) -> Unit { override fun invoke(p1: String) {} }
