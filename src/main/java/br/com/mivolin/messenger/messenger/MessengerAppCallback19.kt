package br.com.mivolin.messenger.messenger

/**
 * Takes no arguments and does nothing when invoked.
 */
internal object MessengerAppCallback19 : () -> Unit { override fun invoke() {} }
