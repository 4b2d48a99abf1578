/*
 * Takes no arguments and does nothing when called, serving as an empty callback.
 */
package br.com.mivolin.messenger.messenger

internal fun IqBottomNavFourthNoOp() {
}
