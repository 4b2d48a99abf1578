package br.com.mivolin.messenger.messenger

/**
 * Takes no arguments and does nothing when invoked.
 */
internal object MessengerAppCallback17 : () -> Unit { override fun invoke() {} }
