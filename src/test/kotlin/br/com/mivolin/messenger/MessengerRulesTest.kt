/*
 * Checks the pure functions behind the inbox and composer with no Android runtime. These cover
 * template variable counting, filling and previewing, media size limits and their messages, unread
 * detection and lead filtering. The save and restore pair for inbox filters is checked as well.
 */
package br.com.mivolin.messenger

import androidx.compose.runtime.saveable.SaverScope
import br.com.mivolin.messenger.messenger.*
import java.time.Instant
import java.time.temporal.ChronoUnit
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

/** Regras puras da caixa de entrada e do composer: modelos, mídia, não lidas e filtros salvos. */
class MessengerRulesTest {
    /**
     * Builds an approved template with the given body; only the body changes between cases.
     */
    private fun template(body: String?) = WhatsAppMessageTemplate(id = 7, status = "approved", bodyText = body)

    @Test
    fun templateDraftIsCompleteOnlyWithOneFilledValuePerVariable() {
        // TemplateFillDraft takes the template, the variable count and the typed values; with no
        // variables, an empty list is complete.
        assertTrue(TemplateFillDraft(template("Olá"), 0, emptyList()).isComplete)
        // A blank value counts as unfilled.
        assertFalse(TemplateFillDraft(template("{{1}} {{2}}"), 2, listOf("a", " ")).isComplete)
        // More values than variables is not complete either.
        assertFalse(TemplateFillDraft(template("{{1}}"), 1, listOf("a", "b")).isComplete)
        assertTrue(TemplateFillDraft(template("{{1}} {{2}}"), 2, listOf("a", "b")).isComplete)
    }

    @Test
    fun templatePreviewReplacesEveryBracedPlaceholderAndKeepsBlankOnes() {
        val draft = TemplateFillDraft(template("Oi {{1}}, visita 1 às {{2}}. Até {{1}}!"), 2, listOf("Ana", ""))
        // Every {{1}} is replaced, and the blank second value leaves {{2}} as it is. The bare 1 in
        // visita 1 is untouched.
        assertEquals("Oi Ana, visita 1 às {{2}}. Até Ana!", draft.previewText)
        // A template with no body previews as an empty string.
        assertEquals("", TemplateFillDraft(template(null), 0, emptyList()).previewText)
    }

    @Test
    fun templateVariableCountIsTheHighestPlaceholder() {
        // The count is the highest number used, not the number of placeholders: 3 here, though
        // only 1 and 3 appear. Spaces inside the braces are accepted.
        assertEquals(3, countTemplateVariables("{{ 3 }} e {{1}} e {{1}}"))
        // Single braces are not placeholders.
        assertEquals(0, countTemplateVariables("sem variáveis {1}"))
        assertEquals(0, countTemplateVariables(null))
    }

    @Test
    fun leadIsUnreadWhenMarkedOrWhenTheLastInboundIsNewerThanTheSeenOne() {
        // Base lead: last inbound 40 and server seen 40, so it is read unless marked by hand.
        val lead = InboxLead(id = 5, lastInboundMessageId = 40, serverSeenInboundId = 40)
        assertFalse(isLeadUnread(lead, emptySet()))
        assertTrue(isLeadUnread(lead, setOf(5)))
        // Seen 39 is older than inbound 40, so the lead is unread. A null seen id with an inbound
        // message is also unread, while a lead without inbound messages is not unread by this
        // rule.
        assertTrue(isLeadUnread(lead.copy(serverSeenInboundId = 39), emptySet()))
        assertTrue(isLeadUnread(lead.copy(serverSeenInboundId = null), emptySet()))
        assertFalse(isLeadUnread(lead.copy(lastInboundMessageId = null, serverSeenInboundId = null), emptySet()))
    }

    @Test
    fun mediaLimitsAndMessages() {
        val mb = 1024L * 1024
        // Limits are in MiB: 5 for images, 16 for video and 100 for documents.
        assertEquals(5 * mb, mediaSizeLimitBytes(StagedMediaKind.IMAGE))
        assertEquals(16 * mb, mediaSizeLimitBytes(StagedMediaKind.VIDEO))
        assertEquals(100 * mb, mediaSizeLimitBytes(StagedMediaKind.DOCUMENT))
        assertEquals(
            "Arquivo muito grande (6,5 MB). O limite para imagens é 5,0 MB.",
            tooLargeMessage(StagedMediaKind.IMAGE, 6 * mb + mb / 2, 5 * mb),
        )
        assertEquals("audio/mp4", mimeTypeForKind(StagedMediaKind.AUDIO))
        // A blank error gets the generic text, HTTP 413 gets the size text, and any other text is
        // appended after a colon.
        assertEquals("Falha ao enviar a mídia.", friendlyMediaError("  "))
        assertEquals("Arquivo grande demais para envio.", friendlyMediaError("HTTP 413"))
        assertEquals("Falha ao enviar a mídia: sem rede", friendlyMediaError("sem rede"))
    }

    @Test
    fun inboxFilterCombinesOwnerUnreadClosedPeriodChannelAndSearch() {
        val now = Instant.now()
        // Lead 1 belongs to attendant 10 and is from today. Lead 2 has no attendant, an inbound
        // message with no seen id, and is 3 days old. Lead 3 is closed, belongs to 11 and is 40
        // days old.
        val mine = InboxLead(1, name = "Ana Lima", atendenteUserId = 10, source = "site", lastMessageAt = now.toString())
        val queued = InboxLead(
            2, phone = "+55 11 9999", lastInboundMessageId = 5, source = "whatsapp",
            lastMessageAt = now.minus(3, ChronoUnit.DAYS).toString(),
        )
        val closed = InboxLead(
            3, dealName = "Casa Moema", attendanceClosed = true, atendenteUserId = 11,
            lastMessageAt = now.minus(40, ChronoUnit.DAYS).toString(),
        )
        // Runs filterLeads with no manual unread marks and, unless given, 10 as the current user
        // id.
        fun ids(filters: InboxFilterState, query: String = "", adminId: Int? = 10) =
            filterLeads(listOf(mine, queued, closed), filters, query, emptySet(), adminId).map { it.id }
        // The defaults hide the closed lead.
        assertEquals(listOf(1, 2), ids(InboxFilterState()))
        assertEquals(listOf(1), ids(InboxFilterState(ownerSegment = InboxOwnerSegment.MINE)))
        // Without a current user id, MINE matches nothing.
        assertEquals(emptyList<Int>(), ids(InboxFilterState(ownerSegment = InboxOwnerSegment.MINE), adminId = null))
        assertEquals(listOf(2), ids(InboxFilterState(ownerSegment = InboxOwnerSegment.QUEUE)))
        assertEquals(listOf(2), ids(InboxFilterState(onlyUnread = true)))
        // Even with closed leads shown, the 7-day period drops the 40-day-old lead 3.
        assertEquals(listOf(1, 2), ids(InboxFilterState(showClosed = true, period = InboxPeriod.LAST_7_DAYS)))
        assertEquals(listOf(1), ids(InboxFilterState(period = InboxPeriod.TODAY)))
        assertEquals(listOf(2), ids(InboxFilterState(channels = setOf("whatsapp"))))
        // The search is trimmed and case-insensitive, and it also matches the deal name.
        assertEquals(listOf(3), ids(InboxFilterState(showClosed = true), query = " MOEMA"))
        // The search also matches the phone.
        assertEquals(listOf(2), ids(InboxFilterState(), query = "9999"))
    }

    @Test
    fun inboxFilterSaverRoundTripsAndFallsBackToDefaults() {
        // A SaverScope that accepts every value.
        val scope = SaverScope { true }
        val state = InboxFilterState(InboxOwnerSegment.QUEUE, true, true, InboxPeriod.LAST_7_DAYS, setOf("whatsapp", "site"))
        assertEquals(state, InboxFilterStateRestore(InboxFilterStateSave(scope, state)))
        // A list shorter than the saved form restores the defaults.
        assertEquals(InboxFilterState(), InboxFilterStateRestore(listOf("MINE", "true", "true")))
        assertEquals(
            InboxFilterState(channels = setOf("site")),
            InboxFilterStateRestore(listOf("NOBODY", "TRUE", "yes", "YESTERDAY", "site")),
        )
    }
}
