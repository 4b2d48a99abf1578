/*
 * Fills a lazy list with one conversation row per filtered lead, in list order. Each row's unread
 * flag comes from isLeadUnread using the state's manual unread set, and both row callbacks forward
 * the lead's id.
 */
package br.com.mivolin.messenger.messenger

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items

internal class LeadListContent(
    private val filteredLeads: List<InboxLead>,
    private val state: MessengerUiState,
    private val onSelectLead: (Int) -> Unit,
    private val onMarkLeadUnread: (Int) -> Unit,
) : (LazyListScope) -> Unit {
    override fun invoke(lazyColumn: LazyListScope) {
        lazyColumn.items(
            items = filteredLeads,
            key = { lead -> lead.id },
        ) { lead ->
            val unread = isLeadUnread(lead, state.manualUnread)

            ConversationRow(
                lead,
                unread,
                { onSelectLead(lead.id) },
                { onMarkLeadUnread(lead.id) },
            )
        }
    }
}
