/*
 * Singleton (String, String?) -> Unit ignoring both arguments, including a null second one.
 */
package br.com.mivolin.messenger.messenger

internal object MessengerAppOpenImageViewerNoOp : (String, String?) -> Unit { override fun invoke(p1: String, p2: String?) {} }
