/*
 * Renders one row of the conversation. It looks up the message before it in state.messages and
 * shows a DayDivider when there is no previous message or the two dayKey values differ. It then
 * draws the MessageBubble, marked as grouped when it continues the previous message's side and
 * day.
 */
package br.com.mivolin.messenger.messenger

import androidx.compose.runtime.Composable

internal class ConversationMessageItem(
    private val state: MessengerUiState,
    private val onOpenImageViewer: (String, String?) -> Unit,
    private val onRetryFailedMessage: (String) -> Unit,
) {
    @Composable
    operator fun invoke(index: Int, msg: ConversationMessage) {
        val state = state
        val onOpenImageViewer = onOpenImageViewer
        val onRetryFailedMessage = onRetryFailedMessage
        // getOrNull turns index 0 into null, so the first message always gets a divider and is
        // never grouped.
        val prev = state.messages.getOrNull(index - 1)
        val showDayDivider = prev == null || dayKey(prev.timestamp) != dayKey(msg.timestamp)
        // Consecutive messages from the same side within the same day are grouped together.
        val sameAsPrevDay =
            prev != null &&
                prev.direction == msg.direction &&
                dayKey(prev.timestamp) == dayKey(msg.timestamp) &&
                !showDayDivider
        if (showDayDivider) {
            DayDivider(label = dayLabel(msg.timestamp))
        }
        MessageBubble(
            message = msg,
            grouped = sameAsPrevDay,
            onOpenImageViewer = onOpenImageViewer,
            onRetryFailedMessage = onRetryFailedMessage
        )
    }
}
