/*
 * Pins the JVM default time zone to America/Sao_Paulo around each test, saving the host zone in
 * original and restoring it afterwards, so the messenger time helpers are checked against fixed
 * local times on any machine.
 */
package br.com.mivolin.messenger

import br.com.mivolin.messenger.messenger.*
import java.time.LocalDate
import java.time.ZoneId
import java.util.TimeZone
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test

/** Horários do servidor no fuso do aparelho (aqui, São Paulo, UTC-3). */
class TimeFormatTest {
    private val original = TimeZone.getDefault()

    @Before fun setZone() = TimeZone.setDefault(TimeZone.getTimeZone("America/Sao_Paulo"))
    @After fun restoreZone() = TimeZone.setDefault(original)

    @Test
    fun serverTimesAreParsedWithOrWithoutOffsetAndShownInLocalTime() {
        // 01:30 UTC is 22:30 of the day before in UTC-3, and 03:30+02:00 is that same instant.
        assertEquals("22:30", shortTimestamp("2024-03-11T01:30:00Z"))
        assertEquals("22:30", shortTimestamp("2024-03-11T03:30:00+02:00"))
        // Sem fuso explícito o valor é UTC.
        assertEquals("22:30", shortTimestamp("2024-03-11T01:30:00"))
        // The day key follows the local date, so this instant falls on the 10th, not the 11th.
        assertEquals("2024-03-10", dayKey("2024-03-11T01:30:00Z"))
        assertNull(parseServerInstant(" "))
        assertNull(parseServerInstant("ontem"))
    }

    @Test
    fun unreadableTimesFallBackByPosition() {
        assertEquals("12:34", shortTimestamp("2024-05-01T12:34:xx"))
        assertEquals("12:34", shortTimestamp("às 12:34"))
        assertEquals("1h", shortTimestamp("1h"))
        assertEquals("", shortTimestamp(null))
    }

    @Test
    fun dayLabelsAreTodayYesterdayOrTheDate() {
        // Noon keeps the built instant inside the same local day, so Hoje and Ontem do not depend
        // on the hour the test runs.
        fun noon(date: LocalDate) = date.atTime(12, 0).atZone(ZoneId.systemDefault()).toInstant().toString()
        val today = LocalDate.now()
        assertEquals("Hoje", dayLabel(noon(today)))
        assertEquals("Ontem", dayLabel(noon(today.minusDays(1))))
        assertEquals("05/01/2023", dayLabel("2023-01-05T15:00:00Z"))
        assertEquals("", dayLabel(null))
        assertEquals("sem-data-x", dayLabel("sem-data-xyz"))
    }
}
