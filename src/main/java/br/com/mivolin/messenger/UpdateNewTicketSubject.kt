/*
 * Passes subject unchanged to InternalConversationsViewModel.updateNewTicketSubject; no trimming
 * or validation happens here.
 */
package br.com.mivolin.messenger

import br.com.mivolin.messenger.internal.InternalConversationsViewModel

internal fun updateNewTicketSubject(viewModel: InternalConversationsViewModel, subject: String) = viewModel.updateNewTicketSubject(subject)
