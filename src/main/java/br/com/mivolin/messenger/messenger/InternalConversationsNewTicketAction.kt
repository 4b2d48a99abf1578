/*
 * Returns a new lambda; onOpenNewTicketForm runs only when that lambda is invoked.
 */
package br.com.mivolin.messenger.messenger

internal fun InternalConversationsNewTicketAction(
    onOpenNewTicketForm: () -> Unit,
) = {
    onOpenNewTicketForm()
}
