package br.com.mivolin.messenger.messenger

import br.com.mivolin.messenger.internal.SupportTicketType

// Tapping the already selected type clears the selection.
internal class TypeToggleAction(val onTypeChange: (SupportTicketType?) -> Unit, val selectedType: SupportTicketType?, val type: SupportTicketType) : () -> Unit { override fun invoke() { onTypeChange(if (selectedType == type) null else type) } }
