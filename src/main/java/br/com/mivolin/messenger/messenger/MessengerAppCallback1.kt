package br.com.mivolin.messenger.messenger

/**
 * The flag is ignored; true and false behave the same.
 */
internal object MessengerAppCallback1 : (Boolean) -> Unit { override fun invoke(p1: Boolean) {} }
