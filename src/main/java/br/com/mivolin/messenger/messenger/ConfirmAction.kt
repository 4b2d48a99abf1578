/*
 * Function object whose every invocation simply calls the stored confirm callback.
 */
package br.com.mivolin.messenger.messenger

internal class ConfirmAction(val onConfirm: () -> Unit) : () -> Unit { override fun invoke() { onConfirm() } }
