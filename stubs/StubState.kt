// Stand-in for the app's server, which cannot be had: the in-memory state of the stand-in
// (agencies, users, sessions, leads and their messages, templates, pipelines, internal channels,
// support tickets, Copilot conversations, push devices), filled from stubs/seed.json.
package br.com.mivolin.messenger.stubs

import java.io.File
import java.time.Instant
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.booleanOrNull
import kotlinx.serialization.json.doubleOrNull
import kotlinx.serialization.json.intOrNull
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive

class StubAgency(val id: Int, val name: String, val tradeName: String?, val slug: String?, var copilotEnabled: Boolean)

class StubUser(
    val id: Int, val name: String, val email: String, val password: String, val role: String,
    val agencyIds: List<Int>, var active: Boolean = true,
)

class StubSession(val token: String, val userId: Int, var agencyId: Int?)

class StubStage(
    val id: Int, val name: String, val order: Int, val color: String?, val isWon: Boolean, val isLost: Boolean,
)

class StubPipeline(val id: Int, val agencyId: Int, val name: String, val stages: List<StubStage>)

class StubTemplate(
    val id: Int, val agencyId: Int, val name: String, val language: String?, val category: String?,
    val status: String, val bodyText: String,
)

class StubMedia(val id: Int, val fileName: String, val mimeType: String, val bytes: ByteArray)

class StubMessage(
    val id: Int,
    val direction: String, // "inbound" | "outbound"
    val type: String, // text, image, video, audio, document, template
    val text: String?,
    val senderAdminId: Int?,
    val senderName: String?,
    var deliveryStatus: String?,
    val at: Instant,
    val media: StubMedia? = null,
)

class StubLead(
    val id: Int, val agencyId: Int, val name: String, val phone: String?, val email: String?,
    val dealName: String?, val tcv: Double?, var stageId: Int?, var attendantId: Int?, var closed: Boolean,
    val source: String?, val labels: List<Triple<Int?, String, String?>>,
) {
    val messages = mutableListOf<StubMessage>()
    /** Last inbound message id seen by the agency's team (read state is shared by the agency). */
    var seenInboundId: Int? = null
    val lastInbound: StubMessage? get() = messages.lastOrNull { it.direction == "inbound" }
}

class StubInternalMessage(val id: Int, val authorId: Int, val authorName: String, val body: String, val at: Instant)

/** A department channel, or a support ticket when [supportSubject] is set. */
class StubInternalConversation(
    val id: Int, val agencyId: Int, val name: String, val supportSubject: String? = null, val supportType: String? = null,
) {
    val messages = mutableListOf<StubInternalMessage>()
    /** last read message id per user */
    val lastRead = mutableMapOf<Int, Int>()
}

class StubCopilotTurn(val role: String, val content: String, val actions: List<Pair<String, String>> = emptyList(), val at: Instant)

class StubCopilotConversation(val id: Int, val agencyId: Int, val userId: Int, val title: String) {
    val turns = mutableListOf<StubCopilotTurn>()
}

class StubDevice(
    val agencyId: Int, val userId: Int, val channel: String, val token: String, val platform: String?,
    val deviceName: String?, val appVersion: String?,
)

class StubRelease(var versionCode: Int, var versionName: String, var mandatory: Boolean, var message: String?)

class StubState(seed: JsonObject, val now: Instant = Instant.now()) {
    val agencies = mutableListOf<StubAgency>()
    val users = mutableListOf<StubUser>()
    val sessions = mutableMapOf<String, StubSession>()
    val pipelines = mutableListOf<StubPipeline>()
    val templates = mutableListOf<StubTemplate>()
    val leads = mutableListOf<StubLead>()
    val departmentChannels = mutableListOf<StubInternalConversation>()
    val supportTickets = mutableListOf<StubInternalConversation>()
    val copilotConversations = mutableListOf<StubCopilotConversation>()
    val devices = mutableListOf<StubDevice>()
    val media = mutableMapOf<Int, StubMedia>()
    val supportStaffId: Int
    val supportStaffName: String
    val release: StubRelease

    private var nextId = 1000
    fun newId(): Int = nextId++

    init {
        seed.arr("agencies").forEach {
            val o = it.jsonObject
            agencies += StubAgency(o.int("id")!!, o.str("name")!!, o.str("trade_name"), o.str("slug"), o.bool("copilot_enabled") ?: false)
        }
        seed.arr("users").forEach {
            val o = it.jsonObject
            users += StubUser(
                o.int("id")!!, o.str("name")!!, o.str("email")!!, o.str("password")!!, o.str("role") ?: "attendant",
                o.arr("agencies").map { a -> a.jsonPrimitive.intOrNull!! }, o.bool("active") ?: true,
            )
        }
        val staff = seed["support_staff"]?.jsonObject
        supportStaffId = staff?.int("id") ?: 900
        supportStaffName = staff?.str("name") ?: "Suporte"
        seed.arr("pipelines").forEach {
            val o = it.jsonObject
            val stages = o.arr("stages").mapIndexed { i, s ->
                val so = s.jsonObject
                StubStage(so.int("id")!!, so.str("name")!!, i + 1, so.str("color"), so.bool("is_won") ?: false, so.bool("is_lost") ?: false)
            }
            pipelines += StubPipeline(o.int("id")!!, o.int("agency_id")!!, o.str("name")!!, stages)
        }
        seed.arr("templates").forEach {
            val o = it.jsonObject
            templates += StubTemplate(
                o.int("id")!!, o.int("agency_id")!!, o.str("name")!!, o.str("language"), o.str("category"),
                o.str("status") ?: "approved", o.str("body_text").orEmpty(),
            )
        }
        seed.arr("leads").forEach {
            val o = it.jsonObject
            val lead = StubLead(
                o.int("id")!!, o.int("agency_id")!!, o.str("name")!!, o.str("phone"), o.str("email"), o.str("deal_name"),
                o["tcv"]?.jsonPrimitive?.doubleOrNull, o.int("stage_id"), o.int("attendant_id"), o.bool("closed") ?: false,
                o.str("source"),
                o.arr("labels").map { l -> val lo = l.jsonObject; Triple(lo.int("id"), lo.str("name").orEmpty(), lo.str("color")) },
            )
            var seen: Int? = null
            o.arr("messages").forEach { m ->
                val mo = m.jsonObject
                val inbound = mo.str("dir") == "in"
                val by = mo.int("by")?.let { id -> user(id) }
                val type = mo.str("type") ?: "text"
                val fileName = mo.str("file_name")
                val stored = if (type != "text" && fileName != null) addMedia(fileName, "image/png", SeedImage.png(fileName)) else null
                val msg = StubMessage(
                    newId(), if (inbound) "inbound" else "outbound", type, mo.str("text"), by?.id, by?.name,
                    if (inbound) null else "read", ago(mo.int("ago") ?: 0), stored,
                )
                lead.messages += msg
                if (inbound && mo.bool("unread") != true) seen = msg.id
            }
            lead.seenInboundId = seen
            leads += lead
        }
        seed.arr("department_channels").forEach {
            val o = it.jsonObject
            departmentChannels += internalConversation(o, StubInternalConversation(o.int("id")!!, o.int("agency_id")!!, o.str("name")!!))
        }
        seed.arr("support_tickets").forEach {
            val o = it.jsonObject
            val subject = o.str("subject")!!
            supportTickets += internalConversation(
                o, StubInternalConversation(o.int("id")!!, o.int("agency_id")!!, subject, subject, o.str("type") ?: "question"),
            )
        }
        seed.arr("copilot_conversations").forEach {
            val o = it.jsonObject
            val conv = StubCopilotConversation(o.int("id")!!, o.int("agency_id")!!, o.int("user_id")!!, o.str("title")!!)
            val at = ago(o.int("ago") ?: 0)
            o.arr("turns").forEach { t -> conv.turns += StubCopilotTurn(t.jsonObject.str("role")!!, t.jsonObject.str("content")!!, at = at) }
            copilotConversations += conv
        }
        val rel = seed["android_release"]?.jsonObject
        release = StubRelease(rel?.int("version_code") ?: 1, rel?.str("version_name") ?: "1.0.0", rel?.bool("mandatory") ?: false, rel?.str("message"))
    }

    private fun internalConversation(o: JsonObject, conv: StubInternalConversation): StubInternalConversation {
        o.arr("messages").forEach { m ->
            val mo = m.jsonObject
            val author = mo.int("by")!!
            val msg = StubInternalMessage(newId(), author, authorName(author), mo.str("text")!!, ago(mo.int("ago") ?: 0))
            conv.messages += msg
            // what someone wrote, they have read
            conv.lastRead[author] = msg.id
        }
        return conv
    }

    private fun ago(minutes: Int): Instant = now.minusSeconds(minutes * 60L)

    fun user(id: Int?): StubUser? = users.firstOrNull { it.id == id }
    fun agency(id: Int?): StubAgency? = agencies.firstOrNull { it.id == id }
    fun authorName(id: Int): String = if (id == supportStaffId) supportStaffName else user(id)?.name ?: "#$id"
    fun stage(id: Int?): Pair<StubPipeline, StubStage>? =
        pipelines.firstNotNullOfOrNull { p -> p.stages.firstOrNull { it.id == id }?.let { p to it } }
    fun lead(agencyId: Int, id: Int): StubLead? = leads.firstOrNull { it.id == id && it.agencyId == agencyId }
    fun membersOf(agencyId: Int): List<StubUser> = users.filter { agencyId in it.agencyIds }

    fun addMedia(fileName: String, mimeType: String, bytes: ByteArray): StubMedia =
        StubMedia(newId(), fileName, mimeType, bytes).also { media[it.id] = it }

    companion object {
        /** Reads [file], or stubs/seed.json found from the working directory upwards. */
        fun load(file: File? = null): StubState {
            val f = file ?: findSeed() ?: error("stubs/seed.json not found (set -Dstubs.seed=<path>)")
            return StubState(Json.parseToJsonElement(f.readText()).jsonObject)
        }

        private fun findSeed(): File? {
            System.getProperty("stubs.seed")?.let { return File(it) }
            var dir: File? = File(System.getProperty("basedir") ?: System.getProperty("user.dir")).absoluteFile
            while (dir != null) {
                val f = File(dir, "stubs/seed.json")
                if (f.isFile) return f
                dir = dir.parentFile
            }
            return null
        }
    }
}

internal fun JsonObject.str(key: String): String? = (this[key] as? JsonPrimitive)?.takeIf { it !is JsonNull }?.content
internal fun JsonObject.int(key: String): Int? = (this[key] as? JsonPrimitive)?.intOrNull
internal fun JsonObject.bool(key: String): Boolean? = (this[key] as? JsonPrimitive)?.booleanOrNull
internal fun JsonObject.arr(key: String): JsonArray = (this[key] as? JsonArray) ?: JsonArray(emptyList())

/** Converts plain Kotlin values (maps, lists, strings, numbers, booleans, null) to JSON. */
internal fun toJson(value: Any?): JsonElement = when (value) {
    null -> JsonNull
    is JsonElement -> value
    is String -> JsonPrimitive(value)
    is Number -> JsonPrimitive(value)
    is Boolean -> JsonPrimitive(value)
    is Map<*, *> -> JsonObject(value.entries.associate { (k, v) -> k.toString() to toJson(v) })
    is Iterable<*> -> JsonArray(value.map { toJson(it) })
    else -> JsonPrimitive(value.toString())
}
