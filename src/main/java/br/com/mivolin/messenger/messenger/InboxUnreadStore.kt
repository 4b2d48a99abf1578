package br.com.mivolin.messenger.messenger

import android.content.Context

/** Leads marcados manualmente como não lidos, guardados em SharedPreferences. */
class InboxUnreadStore(context: Context) {
    private val prefs = context.getSharedPreferences("inbox_unread", Context.MODE_PRIVATE)

    fun snapshot(): Set<Int> =
        prefs.getStringSet(KEY, emptySet()).orEmpty().mapNotNull { it.toIntOrNull() }.toSet()

    fun markUnread(leadId: Int) = save(snapshot() + leadId)

    fun clearUnread(leadId: Int) = save(snapshot() - leadId)

    private fun save(ids: Set<Int>) {
        prefs.edit().putStringSet(KEY, ids.map { it.toString() }.toSet()).apply()
    }

    private companion object {
        const val KEY = "manual_unread_ids"
    }
}
