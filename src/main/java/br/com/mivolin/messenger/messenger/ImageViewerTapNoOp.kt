package br.com.mivolin.messenger.messenger

/**
 * Empty callback; being an object, every use shares the same instance.
 */
internal object ImageViewerTapNoOp : () -> Unit {
    override fun invoke() {
    }
}
