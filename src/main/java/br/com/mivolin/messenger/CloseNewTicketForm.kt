/*
 * Delegates straight to InternalConversationsViewModel.closeNewTicketForm, returning its result
 * unchanged.
 */
package br.com.mivolin.messenger

import br.com.mivolin.messenger.internal.InternalConversationsViewModel

internal fun closeNewTicketForm(viewModel: InternalConversationsViewModel) = viewModel.closeNewTicketForm()
