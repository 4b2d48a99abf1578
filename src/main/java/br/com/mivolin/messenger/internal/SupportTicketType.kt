package br.com.mivolin.messenger.internal

/**
 * Tipos de chamado de suporte; wireName é o valor enviado ao servidor.
 */
enum class SupportTicketType(val wireName: String, val label: String) {
    QUESTION("question", "Dúvida"),
    PROBLEM("problem", "Problema"),
    SUGGESTION("suggestion", "Sugestão"),
}
