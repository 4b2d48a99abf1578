/*
 * One () -> Unit instance whose invoke is empty, so calls do nothing.
 */
package br.com.mivolin.messenger.messenger

internal object MessengerAppSendSelectedTemplateNoOp : () -> Unit { override fun invoke() {} }
