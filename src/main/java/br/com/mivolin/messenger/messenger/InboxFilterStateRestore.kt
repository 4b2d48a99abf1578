/*
 * Rebuilds an inbox filter from InboxFilterStateSave's string list, falling back field by field on
 * bad values.
 */
package br.com.mivolin.messenger.messenger

internal object InboxFilterStateRestore : (List<String>) -> InboxFilterState {
    override fun invoke(saved: List<String>): InboxFilterState {
        // Under four entries the fixed fields are missing, so defaults are returned; entries after
        // the fourth become channels.
        return if (saved.size < 4) {
            InboxFilterState()
        } else {
            InboxFilterState(
                ownerSegment = runCatching {
                    // Unknown names fall back to ALL instead of throwing.
                    InboxOwnerSegment.valueOf(saved[0])
                }.getOrDefault(InboxOwnerSegment.ALL),
                onlyUnread = saved[1].toBooleanStrictOrNull() == true,
                showClosed = saved[2].toBooleanStrictOrNull() == true,
                period = runCatching {
                    InboxPeriod.valueOf(saved[3])
                }.getOrDefault(InboxPeriod.ALL),
                channels = saved.drop(4).toSet(),
            )
        }
    }
}
