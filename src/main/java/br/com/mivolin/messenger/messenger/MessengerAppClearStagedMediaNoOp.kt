/*
 * Shared () -> Unit object; invoking it has no effect at all.
 */
package br.com.mivolin.messenger.messenger

internal object MessengerAppClearStagedMediaNoOp : () -> Unit { override fun invoke() {} }
