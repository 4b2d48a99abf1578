package br.com.mivolin.messenger.messenger

/** Quem atende: todos, só os meus ou a fila (sem atendente). */
enum class InboxOwnerSegment(val label: String) {
    ALL("Todos"),
    MINE("Meus"),
    QUEUE("Fila"),
}

/** Janela da última mensagem; ALL não filtra. */
enum class InboxPeriod(val label: String, val days: Long?) {
    ALL("Qualquer data", null),
    TODAY("Hoje", 1),
    LAST_7_DAYS("7 dias", 7),
    LAST_30_DAYS("30 dias", 30),
}

/** Filtros da caixa de entrada; channels vazio = todos os canais (InboxLead.source). */
data class InboxFilterState(
    val ownerSegment: InboxOwnerSegment = InboxOwnerSegment.ALL,
    val onlyUnread: Boolean = false,
    val showClosed: Boolean = false,
    val period: InboxPeriod = InboxPeriod.ALL,
    val channels: Set<String> = emptySet(),
)
