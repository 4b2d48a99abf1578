package br.com.mivolin.messenger.messenger

/**
 * Takes no arguments and does nothing when invoked.
 */
private object MessengerAppCallback27 : () -> Unit { override fun invoke() {} }
