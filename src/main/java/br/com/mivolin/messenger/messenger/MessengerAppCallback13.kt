package br.com.mivolin.messenger.messenger

/**
 * Takes no arguments and does nothing when invoked.
 */
private object MessengerAppCallback13 : () -> Unit { override fun invoke() {} }
