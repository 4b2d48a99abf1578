/*
 * A callback that does nothing when invoked; it is private to this file.
 */
package br.com.mivolin.messenger.messenger

private object InternalBottomNavNoOp : () -> Unit {
    override fun invoke() {}
}
