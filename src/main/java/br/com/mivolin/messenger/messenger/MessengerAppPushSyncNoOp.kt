/*
 * One shared () -> Unit value whose invoke body is empty.
 */
package br.com.mivolin.messenger.messenger

internal object MessengerAppPushSyncNoOp : () -> Unit { override fun invoke() {} }
