/*
 * Forwards the ticket type, null included, unchanged to
 * InternalConversationsViewModel.updateNewTicketType; this wrapper adds no checks.
 */
package br.com.mivolin.messenger

import br.com.mivolin.messenger.internal.InternalConversationsViewModel
import br.com.mivolin.messenger.internal.SupportTicketType

internal fun updateNewTicketType(viewModel: InternalConversationsViewModel, type: SupportTicketType?) = viewModel.updateNewTicketType(type)
