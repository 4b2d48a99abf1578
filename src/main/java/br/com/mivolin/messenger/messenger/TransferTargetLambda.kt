/*
 * Click callback for one transfer target that reports only its id to onSelectTarget.
 */
package br.com.mivolin.messenger.messenger

internal class TransferTargetLambda(
    private val onSelectTarget: (Int) -> Unit,
    private val target: TransferTarget,
) : () -> Unit {
    override fun invoke() {
        onSelectTarget(target.id)
    }
}
