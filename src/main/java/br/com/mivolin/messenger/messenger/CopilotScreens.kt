/*
 * Draws the Copilot chat and history screens in Compose and takes no action itself: every tap,
 * send or retry goes to a callback the caller passes in. Both screens read one CopilotUiState and
 * share a top bar and a red error strip. In the chat, each assistant answer goes through
 * parseMarkdown, then MarkdownBlockText, then inlineMarkdown, giving styled text and bold spans.
 * History rows show a title, a timestamp and a count, and a tapped row opens that conversation
 * through onOpenSession.
 */
package br.com.mivolin.messenger.messenger

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import br.com.mivolin.messenger.copilot.CopilotConversationSummary
import br.com.mivolin.messenger.copilot.CopilotSuggestedAction
import br.com.mivolin.messenger.copilot.CopilotUiState
import br.com.mivolin.messenger.copilot.MarkdownBlock
import br.com.mivolin.messenger.copilot.parseMarkdown
import br.com.mivolin.messenger.ui.theme.AppBg
import br.com.mivolin.messenger.ui.theme.ChatBg
import br.com.mivolin.messenger.ui.theme.DangerBg
import br.com.mivolin.messenger.ui.theme.IqTextStyles
import br.com.mivolin.messenger.ui.theme.Paper100
import br.com.mivolin.messenger.ui.theme.RadiusFull
import br.com.mivolin.messenger.ui.theme.bubbleShapeIn
import br.com.mivolin.messenger.ui.theme.brand100
import br.com.mivolin.messenger.ui.theme.brand50
import br.com.mivolin.messenger.ui.theme.brand600
import br.com.mivolin.messenger.ui.theme.danger
import br.com.mivolin.messenger.ui.theme.ink400
import br.com.mivolin.messenger.ui.theme.ink500
import br.com.mivolin.messenger.ui.theme.ink900
import br.com.mivolin.messenger.ui.theme.line
import br.com.mivolin.messenger.ui.theme.paper0
import compose.icons.TablerIcons
import compose.icons.tablericons.ChevronLeft
import compose.icons.tablericons.History
import compose.icons.tablericons.MessageCircle
import compose.icons.tablericons.Plus
import compose.icons.tablericons.Refresh
import compose.icons.tablericons.Send

/**
 * Copilot chat: turns through [CopilotChatTurnsList], the error line and the composer. Send is
 * off while an answer is pending, since the composer is cleared on send.
 */
@Composable
fun CopilotChatScreen(
    agentName: String,
    agencyName: String,
    state: CopilotUiState,
    onBack: () -> Unit,
    onSendMessage: (String) -> Unit,
    onSuggestedAction: (CopilotSuggestedAction) -> Unit,
    onOpenHistory: () -> Unit,
    onNewConversation: () -> Unit,
) {
    // The factory object is passed as remember's calculation, so the composer text holder is
    // created once and kept across recompositions. The handler objects on the next lines are keyed
    // on this holder.
    val composerText = remember(CopilotChatComposerTextFactory)
    val onTextChange = remember(composerText) { CopilotChatComposerTextChange(composerText) }
    // Keying on both the send callback and the holder rebuilds the send action if the caller
    // passes a new callback. A send action built from the old callback would otherwise stay in
    // use.
    val onSend = remember(onSendMessage, composerText) { CopilotChatSendAction(onSendMessage, composerText) }
    // The list state lives outside the LazyColumn, so the effect below can drive scrolling.
    val listState = rememberLazyListState()
    // Follows the newest turn, including the pending one.
    LaunchedEffect(state.turns.size) {
        // The effect is keyed on the count only, so it scrolls when a turn is added or removed. It
        // does not scroll when the last turn's text changes in place. The empty check keeps it
        // from scrolling to index -1.
        if (state.turns.isNotEmpty()) listState.animateScrollToItem(state.turns.lastIndex)
    }

    Column(Modifier.fillMaxSize().background(ChatBg)) {
        // The trailing lambda fills the bar's actions slot at the right edge, after the title
        // column.
        CopilotTopBar(title = agentName, subtitle = agencyName, onBack = onBack) {
            IconButton(onClick = onOpenHistory) {
                Icon(TablerIcons.History, contentDescription = "Histórico", tint = ink500)
            }
            IconButton(onClick = onNewConversation) {
                Icon(TablerIcons.Plus, contentDescription = "Nova conversa", tint = ink500)
            }
        }
        // With no turns, the hint takes the weighted space in place of the list. The error strip
        // and composer stay pinned below either way.
        if (state.turns.isEmpty()) {
            Box(Modifier.weight(1f).fillMaxWidth().padding(24.dp), contentAlignment = Alignment.Center) {
                Text("Pergunte qualquer coisa ao $agentName.", style = IqTextStyles.body, color = ink400)
            }
        } else {
            LazyColumn(
                modifier = Modifier.weight(1f).fillMaxWidth(),
                state = listState,
                contentPadding = PaddingValues(horizontal = 12.dp, vertical = 12.dp),
                verticalArrangement = Arrangement.spacedBy(6.dp),
                content = CopilotChatTurnsList(state, onSuggestedAction),
            )
        }
        // The error strip sits between the turns and the composer, so it shows whether or not
        // there are turns.
        state.error?.let { CopilotErrorLine(it) }
        Row(
            Modifier.fillMaxWidth().background(paper0).padding(horizontal = 8.dp, vertical = 6.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Up to 5 lines of text stay visible before the field scrolls internally.
            OutlinedTextField(
                value = composerText.value,
                onValueChange = onTextChange,
                modifier = Modifier.weight(1f),
                placeholder = { Text("Mensagem para o Copilot", style = IqTextStyles.body, color = ink400) },
                textStyle = IqTextStyles.body,
                maxLines = 5,
            )
            // The button is disabled while a reply is in flight or the text is blank.
            // Whitespace-only input such as "   " therefore cannot be sent.
            IconButton(onClick = onSend, enabled = !state.sending && composerText.value.isNotBlank()) {
                Icon(TablerIcons.Send, contentDescription = "Enviar", tint = brand600)
            }
        }
    }
}

/**
 * Past Copilot conversations ([CopilotHistoryListContent] rows); a row opens that conversation
 * in the chat.
 */
@Composable
fun CopilotHistoryScreen(
    state: CopilotUiState,
    onBack: () -> Unit,
    onOpenSession: (Int) -> Unit,
    onRetry: () -> Unit,
) {
    Column(Modifier.fillMaxSize().background(AppBg)) {
        // An empty subtitle makes the top bar show the title alone. The refresh icon reuses
        // onRetry.
        CopilotTopBar(title = "Histórico", subtitle = "", onBack = onBack) {
            IconButton(onClick = onRetry) {
                Icon(TablerIcons.Refresh, contentDescription = "Atualizar", tint = ink500)
            }
        }
        // The progress bar sits above whichever branch below is shown, so it appears even over an
        // existing list.
        if (state.loadingHistory) LinearProgressIndicator(Modifier.fillMaxWidth(), color = brand600)
        // The branches are checked in order. An error with no rows gets a full-screen message and
        // retry button. No rows without an error gets the empty hint. Having rows keeps the list,
        // with any error shown only as a strip above it.
        when {
            state.error != null && state.conversations.isEmpty() -> Column(
                Modifier.weight(1f).fillMaxWidth().padding(24.dp),
                verticalArrangement = Arrangement.Center,
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                // The enclosing branch's condition guarantees error is non-null here.
                Text(state.error, style = IqTextStyles.body, color = danger)
                TextButton(onClick = onRetry) { Text("Tentar novamente", style = IqTextStyles.button, color = brand600) }
            }
            state.conversations.isEmpty() -> Box(
                Modifier.weight(1f).fillMaxWidth().padding(24.dp),
                contentAlignment = Alignment.Center,
            ) {
                // While loading, the empty branch stays blank and only the progress bar shows, so
                // "no conversations" does not flash before the first load.
                if (!state.loadingHistory) Text("Nenhuma conversa anterior.", style = IqTextStyles.body, color = ink400)
            }
            else -> {
                state.error?.let { CopilotErrorLine(it) }
                LazyColumn(Modifier.weight(1f).fillMaxWidth(), content = CopilotHistoryListContent(state, onOpenSession))
            }
        }
    }
}

@Composable
private fun CopilotTopBar(title: String, subtitle: String, onBack: () -> Unit, actions: @Composable () -> Unit) {
    Row(
        Modifier.fillMaxWidth().background(paper0).padding(horizontal = 4.dp, vertical = 4.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        IconButton(onClick = onBack) {
            Icon(TablerIcons.ChevronLeft, contentDescription = "Voltar", tint = ink900)
        }
        Column(Modifier.weight(1f)) {
            Text(title, style = IqTextStyles.nameStrong, color = ink900, maxLines = 1, overflow = TextOverflow.Ellipsis)
            // Only a non-blank subtitle adds the second line. Passing "" drops it and leaves the
            // single-line title.
            if (subtitle.isNotBlank()) {
                Text(subtitle, style = IqTextStyles.metaSmall, color = ink400, maxLines = 1, overflow = TextOverflow.Ellipsis)
            }
        }
        actions()
    }
    // The divider is emitted after the Row, so it is a sibling in the caller's Column and spans
    // the full width.
    HorizontalDivider(color = line)
}

@Composable
private fun CopilotErrorLine(message: String) {
    Text(
        message,
        style = IqTextStyles.bodySmall,
        color = danger,
        modifier = Modifier.fillMaxWidth().background(DangerBg).padding(horizontal = 16.dp, vertical = 8.dp),
    )
}

/**
 * An assistant turn: the answer as Markdown blocks (or a progress line while pending) and one
 * chip per suggested action.
 */
@Composable
internal fun CopilotAssistantBubble(
    content: String,
    pending: Boolean,
    suggestedActions: List<CopilotSuggestedAction>,
    onSuggestedAction: (CopilotSuggestedAction) -> Unit,
) {
    // The 48dp end padding keeps the bubble and chips off the right edge of the screen.
    Column(Modifier.fillMaxWidth().padding(end = 48.dp)) {
        val shape = bubbleShapeIn(false)
        Column(
            Modifier.clip(shape).background(paper0).border(1.dp, line, shape).padding(horizontal = 12.dp, vertical = 8.dp),
            verticalArrangement = Arrangement.spacedBy(2.dp),
        ) {
            // While pending, content is ignored and only the spinner line shows. Markdown is
            // parsed only once an answer is present.
            if (pending) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    CircularProgressIndicator(Modifier.size(14.dp), color = brand600, strokeWidth = 2.dp)
                    Spacer(Modifier.width(8.dp))
                    Text("Pensando...", style = IqTextStyles.bodySmall, color = ink400)
                }
            } else {
                // Markdown is parsed again on each recomposition of this bubble, because the
                // result is not remembered.
                parseMarkdown(content).forEach { MarkdownBlockText(it) }
            }
        }
        suggestedActions.forEach { action ->
            val onClick = remember(onSuggestedAction, action) { CopilotSuggestedActionClick(onSuggestedAction, action) }
            val chipShape = RoundedCornerShape(RadiusFull)
            // Every chip is a separate child of the outer Column, so the chips stack vertically,
            // each 6dp below the previous one.
            Text(
                action.label,
                style = IqTextStyles.label,
                color = brand600,
                modifier = Modifier
                    .padding(top = 6.dp)
                    .clip(chipShape)
                    .background(brand50)
                    .border(1.dp, brand100, chipShape)
                    .clickable(onClick = onClick)
                    .padding(horizontal = 12.dp, vertical = 6.dp),
            )
        }
    }
}

@Composable
private fun MarkdownBlockText(block: MarkdownBlock) {
    when (block) {
        is MarkdownBlock.Heading -> Text(
            inlineMarkdown(block.text),
            style = if (block.level <= 2) IqTextStyles.nameStrong else IqTextStyles.nameMedium,
            color = ink900,
        )
        is MarkdownBlock.Bullet -> Text(inlineMarkdown("•  ${block.text}"), style = IqTextStyles.body, color = ink900)
        is MarkdownBlock.Numbered -> Text(inlineMarkdown("${block.index}.  ${block.text}"), style = IqTextStyles.body, color = ink900)
        is MarkdownBlock.Quote -> Text(
            inlineMarkdown(block.text),
            style = IqTextStyles.body,
            color = ink500,
            modifier = Modifier.padding(start = 8.dp),
        )
        is MarkdownBlock.CodeBlock -> Text(
            block.lines.joinToString("\n"),
            style = IqTextStyles.meta,
            color = ink900,
            modifier = Modifier.fillMaxWidth().background(Paper100).padding(8.dp),
        )
        // A blank block adds a fixed 6dp gap instead of an empty text line.
        MarkdownBlock.Blank -> Spacer(Modifier.height(6.dp))
        is MarkdownBlock.Paragraph -> Text(inlineMarkdown(block.text), style = IqTextStyles.body, color = ink900)
    }
}

/** Text between ** pairs is bold; the markers themselves are dropped. */
private fun inlineMarkdown(text: String): AnnotatedString = buildAnnotatedString {
    // Splitting on the marker makes every odd-indexed piece lie between an opening and a closing
    // pair. For example, "a **b** c" splits into ["a ", "b", " c"], and only "b" is bold. With an
    // unmatched marker, "x **y" gives ["x ", "y"], so "y" runs bold to the end and the marker
    // disappears.
    text.split("**").forEachIndexed { i, part ->
        if (i % 2 == 1) {
            pushStyle(SpanStyle(fontWeight = FontWeight.Bold))
            append(part)
            pop()
        } else {
            append(part)
        }
    }
}

/** One history row: title (or the conversation number), last update and message count. */
@Composable
internal fun CopilotHistoryRow(summary: CopilotConversationSummary, onClick: () -> Unit) {
    Row(
        Modifier.fillMaxWidth().background(paper0).clickable(onClick = onClick).padding(horizontal = 16.dp, vertical = 12.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Icon(TablerIcons.MessageCircle, contentDescription = null, tint = brand600, modifier = Modifier.size(20.dp))
        Spacer(Modifier.width(12.dp))
        Column(Modifier.weight(1f)) {
            Text(
                summary.title?.ifBlank { null } ?: "Conversa #${summary.id}",
                style = IqTextStyles.nameMedium,
                color = ink900,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
            // trim removes the stray space left when either date part is empty. Pieces that end up
            // blank are filtered out before joining. For example, empty date parts and a count of
            // 3 give "3 mensagens", and a count of 0 or less drops that piece.
            val meta = listOf(
                "${dayLabel(summary.updatedAt)} ${shortTimestamp(summary.updatedAt)}".trim(),
                if (summary.messageCount > 0) "${summary.messageCount} mensagens" else "",
            ).filter { it.isNotBlank() }.joinToString(" · ")
            // If neither the timestamp nor the count produced text, the second line is omitted.
            if (meta.isNotEmpty()) Text(meta, style = IqTextStyles.metaSmall, color = ink400)
        }
    }
    // Each row draws its own divider, so the last row in the list also ends with one.
    HorizontalDivider(color = line)
}
