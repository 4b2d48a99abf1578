package br.com.mivolin.messenger.messenger

import java.time.Instant
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.OffsetDateTime
import java.time.ZoneId
import java.time.ZoneOffset
import java.time.format.DateTimeFormatter

private val HOUR_MINUTE_FORMATTER = DateTimeFormatter.ofPattern("HH:mm")

/**
 * Analisa um carimbo de data/hora do servidor para um `Instant`, para que o fuso horário local
 * possa ser aplicado. Tenta, em ordem, `Instant`, `OffsetDateTime` e `LocalDateTime`.
 *
 * Retorna `null` se o valor for nulo, em branco ou se nenhuma das análises funcionar.
 */
fun parseServerInstant(value: String?): Instant? {
    if (value.isNullOrBlank()) return null
    // Each parser runs only if the previous one threw; the first success wins.
    return runCatching { Instant.parse(value) }
        .recoverCatching { OffsetDateTime.parse(value).toInstant() }
        // Valores sem fuso horário explícito são tratados como UTC.
        .recoverCatching { LocalDateTime.parse(value).toInstant(ZoneOffset.UTC) }
        .getOrNull()
}

/**
 * Formata o carimbo de data/hora como `HH:mm` no fuso horário do dispositivo. Retorna uma string
 * vazia se o valor for nulo ou em branco.
 */
fun shortTimestamp(value: String?): String {
    if (value.isNullOrBlank()) return ""
    val instant = parseServerInstant(value)
    if (instant != null) {
        return instant.atZone(ZoneId.systemDefault()).format(HOUR_MINUTE_FORMATTER)
    }
    // Fallback para entradas ilegíveis: tenta apanhar a parte tempo por posição, para que ainda
    // retorne algo legível.
    return when {
        // A 'T' at index 10 marks an ISO date-time, so characters 11 to 15 are HH:mm.
        value.length >= 16 && value[10] == 'T' -> value.substring(11, 16)
        // Otherwise the last five characters are shown, whatever they contain.
        value.length >= 5 -> value.takeLast(5)
        else -> value
    }
}

/**
 * Retorna uma chave estável de data local (AAAA-MM-DD) para agrupar carimbos de data/hora por dia na linha do tempo.
 * Usa a data do servidor convertida para o fuso horário local do dispositivo — "hoje" é relativo ao telefone.
 */
fun dayKey(ts: String?): String {
    val instant = parseServerInstant(ts)
    return if (instant != null) {
        instant.atZone(ZoneId.systemDefault()).toLocalDate().toString()
    } else {
        // Unparseable input falls back to its first ten characters, which may not be a date.
        ts?.take(10).orEmpty()
    }
}

/**
 * Rótulo legível do dia exibido como um cabeçalho de dia entre mensagens: "Hoje", "Ontem" ou dd/MM/aaaa.
 */
fun dayLabel(ts: String?): String {
    val key = dayKey(ts)
    // Null or short input gives a short key, so no label is shown.
    if (key.length < 10) return ""
    // If the key is not a valid date, it is returned unchanged as the label.
    return runCatching {
        val date = LocalDate.parse(key)
        val today = LocalDate.now()
        when (date) {
            today -> "Hoje"
            today.minusDays(1) -> "Ontem"
            else -> date.format(DateTimeFormatter.ofPattern("dd/MM/yyyy"))
        }
    }.getOrDefault(key)
}
