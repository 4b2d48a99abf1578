/*
 * One shared () -> Unit value that does nothing when invoked.
 */
package br.com.mivolin.messenger.messenger

internal object MessengerAppOpenAttachSheetNoOp : () -> Unit { override fun invoke() {} }
