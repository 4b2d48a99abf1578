/*
 * Shared () -> Unit object with an empty invoke, so calls change nothing.
 */
package br.com.mivolin.messenger.messenger

internal object MessengerAppCloseSettingsNoOp : () -> Unit { override fun invoke() { } }
