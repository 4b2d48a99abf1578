// Stand-in for the app's server, which cannot be had: the Copilot's answers, worked out plainly
// from the question (or the chosen suggested action) and the agency's current leads (open, unread,
// waiting, per stage), with the suggested actions that follow.
package br.com.mivolin.messenger.stubs

import java.time.Duration
import java.time.Instant

internal object CopilotRules {
    private val UNREAD = "list_unread" to "Ver leads não lidos"
    private val WAITING = "list_waiting" to "Leads aguardando resposta"
    private val STAGES = "stage_summary" to "Resumo por etapa"
    private val QUEUE = "list_queue" to "Leads sem atendente"

    fun answer(state: StubState, agencyId: Int, question: String): Pair<String, List<Pair<String, String>>> {
        val q = question.lowercase()
        val leads = state.leads.filter { it.agencyId == agencyId }
        val open = leads.filter { !it.closed }
        val unread = leads.filter { (it.lastInbound?.id ?: 0) > (it.seenInboundId ?: 0) }
        val waiting = open.filter { it.messages.lastOrNull()?.direction == "inbound" }
        val queue = open.filter { it.attendantId == null }
        val agency = state.agency(agencyId)!!
        fun names(list: List<StubLead>) = list.joinToString("\n") { "- ${it.name}" }
        return when {
            q == UNREAD.first || "não lid" in q || "nao lid" in q || "unread" in q ->
                (if (unread.isEmpty()) "Nenhum lead com mensagens não lidas." else "${unread.size} lead(s) com mensagens não lidas:\n${names(unread)}") to
                    listOf(WAITING, STAGES)
            q == WAITING.first || "aguard" in q || "esperando" in q || "sla" in q || "respond" in q ->
                (if (waiting.isEmpty()) "Nenhum cliente aguardando resposta." else "${waiting.size} cliente(s) aguardando resposta:\n" +
                    waiting.joinToString("\n") { "- ${it.name} (há ${minutesSince(it.messages.last().at)} min)" }) to listOf(UNREAD, QUEUE)
            q == STAGES.first || "etapa" in q || "funil" in q || "pipeline" in q ->
                ("Leads abertos por etapa:\n" + open.groupBy { state.stage(it.stageId)?.second?.name ?: "Sem etapa" }
                    .entries.joinToString("\n") { (stage, l) -> "- $stage: ${l.size}" }) to listOf(UNREAD, WAITING)
            q == QUEUE.first || "sem atendente" in q || "fila" in q ->
                (if (queue.isEmpty()) "Todos os leads abertos têm atendente." else "${queue.size} lead(s) sem atendente:\n${names(queue)}") to
                    listOf(WAITING, STAGES)
            else ->
                ("Resumo de ${agency.tradeName ?: agency.name}: ${open.size} lead(s) aberto(s), ${unread.size} com mensagens não lidas, " +
                    "${waiting.size} aguardando resposta e ${leads.size - open.size} encerrado(s).") to listOf(UNREAD, WAITING, STAGES)
        }
    }

    private fun minutesSince(at: Instant): Long = Duration.between(at, Instant.now()).toMinutes()
}
