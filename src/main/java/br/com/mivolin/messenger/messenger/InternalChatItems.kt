package br.com.mivolin.messenger.messenger

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.itemsIndexed

/** Chat list content: a day divider before the first message of each day, followed by the message bubbles. */
internal class InternalChatItems(
    private val messages: List<ConversationMessage>,
) : (LazyListScope) -> Unit {
    override fun invoke(lazyColumn: LazyListScope) {
        lazyColumn.itemsIndexed(items = messages) { index, message ->
            val previous = messages.getOrNull(index - 1)
            val isFirstOfDay = previous == null || dayKey(previous.timestamp) != dayKey(message.timestamp)
            val isGrouped = previous != null && previous.direction == message.direction && !isFirstOfDay

            if (isFirstOfDay) {
                DayDivider(dayLabel(message.timestamp))
            }
            MessageBubble(message, grouped = isGrouped)
        }
    }
}
