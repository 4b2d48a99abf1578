// Stand-in for the app's server (the HTTP API under /api/... and the Centrifugo realtime server),
// which cannot be had. Written from the app's Retrofit interfaces and their callers: it answers the
// paths the app calls, keeps its state in memory (StubState, seeded from stubs/seed.json) and
// computes every answer from that state and the request.
//
//   val server = StubServer().start()          // 127.0.0.1, a free port
//   ApiClient.baseUrl = server.url              // or -Dmivolin.server.url=<url> before the app starts
//   server.receiveCustomerMessage(501, "Oi!")   // WhatsApp delivering a customer's message
//   server.shutdown()
package br.com.mivolin.messenger.stubs

import java.io.File
import java.time.Duration
import java.time.Instant
import java.util.UUID
import java.util.concurrent.TimeUnit
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.jsonObject
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartReader
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import okio.Buffer

class StubServer(seedFile: File? = null) {
    val state: StubState = StubState.load(seedFile)
    private val server = MockWebServer()
    private val lock = Any()
    private val realtimeTokens = mutableMapOf<String, Int>() // realtime token -> agency id
    val realtime = StubRealtime({ token -> synchronized(lock) { realtimeTokens[token] } })

    /** How long the network takes to bring each answer back (a slow connection). */
    @Volatile var latency: Duration = Duration.ZERO

    /** Base URL of the stand-in, ending in "/" (http://127.0.0.1:<port>/). */
    lateinit var url: String
        private set

    fun start(): StubServer {
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse = handle(request)
        }
        server.start(java.net.InetAddress.getByName("127.0.0.1"), 0)
        url = "http://127.0.0.1:${server.port}/"
        return this
    }

    /** HTTP requests (and WebSocket upgrades) received so far. */
    val requestCount: Int get() = server.requestCount

    fun shutdown() {
        realtime.close()
        server.shutdown()
    }

    // ---- what the world outside the app does -------------------------------------------------

    /** A customer's WhatsApp message reaching the lead [leadId]; publishes realtime. Returns its id. */
    fun receiveCustomerMessage(leadId: Int, text: String): Int = synchronized(lock) {
        val lead = state.leads.firstOrNull { it.id == leadId } ?: error("no lead $leadId")
        // the customer answering means they read what was sent before
        lead.messages.filter { it.direction == "outbound" }.forEach { it.deliveryStatus = "read" }
        val msg = StubMessage(state.newId(), "inbound", "text", text, null, null, null, Instant.now())
        lead.messages += msg
        msg.id
    }.also { publishLead(state.leads.first { it.id == leadId }, "message.created", it) }

    /** A newer app build published: the update manifest offers it. */
    fun publishRelease(versionCode: Int, versionName: String, message: String? = null, mandatory: Boolean = false) =
        synchronized(lock) {
            state.release.versionCode = versionCode
            state.release.versionName = versionName
            state.release.message = message
            state.release.mandatory = mandatory
        }

    /** Someone else (a colleague, or the support team) writing in a department channel or support ticket. */
    fun receiveInternalMessage(conversationId: Int, authorId: Int, text: String): Int = synchronized(lock) {
        val conv = (state.departmentChannels + state.supportTickets).first { it.id == conversationId }
        val msg = StubInternalMessage(state.newId(), authorId, state.authorName(authorId), text, Instant.now())
        conv.messages += msg
        conv.lastRead[authorId] = msg.id
        msg.id
    }

    // ---- HTTP --------------------------------------------------------------------------------

    private class Req(val raw: RecordedRequest, val method: String, val segments: List<String>, val body: String) {
        fun query(name: String): String? = raw.requestUrl?.queryParameter(name)
        val json: JsonObject by lazy { runCatching { Json.parseToJsonElement(body).jsonObject }.getOrElse { JsonObject(emptyMap()) } }
    }

    private class HttpError(val status: Int, val detail: String) : Exception(detail)

    private fun fail(status: Int, detail: String): Nothing = throw HttpError(status, detail)

    private fun handle(request: RecordedRequest): MockResponse {
        val path = request.requestUrl?.encodedPath ?: "/"
        if (path == "/connection/websocket") return MockResponse().withWebSocketUpgrade(realtime.listener())
        val segments = path.trim('/').split('/').filter { it.isNotEmpty() }
        val isMultipart = request.getHeader("Content-Type")?.startsWith("multipart/") == true
        val req = Req(request, request.method ?: "GET", segments, if (isMultipart) "" else request.body.clone().readUtf8())
        val published = mutableListOf<Pair<StubLead, String>>()
        val response = try {
            synchronized(lock) { route(req, published) }
        } catch (e: HttpError) {
            jsonResponse(e.status, mapOf("detail" to e.detail))
        }
        published.forEach { (lead, type) -> publishLead(lead, type, null) }
        return response.setHeadersDelay(latency.toMillis(), TimeUnit.MILLISECONDS)
    }

    private fun jsonResponse(status: Int, body: Any?): MockResponse = MockResponse()
        .setResponseCode(status)
        .setHeader("Content-Type", "application/json; charset=utf-8")
        .setBody(toJson(body).toString())

    private fun ok(body: Any?) = jsonResponse(200, body)

    private fun route(req: Req, published: MutableList<Pair<StubLead, String>>): MockResponse {
        val s = req.segments
        val m = req.method
        fun at(vararg parts: String) = s.size == parts.size && parts.indices.all { parts[it] == "*" || parts[it] == s[it] }
        fun id(i: Int): Int = s[i].toIntOrNull() ?: fail(404, "Não encontrado.")
        return when {
            // auth
            m == "POST" && at("api", "auth", "login") -> login(req)
            m == "GET" && at("api", "auth", "me") -> ok(authState(session(req)))
            m == "POST" && at("api", "auth", "context") -> setContext(req)
            m == "POST" && at("api", "auth", "logout") -> logout(req)
            // update manifest
            m == "GET" && at("api", "mobile", "android", "update-manifest") -> ok(
                mapOf(
                    "versionCode" to state.release.versionCode, "versionName" to state.release.versionName,
                    "apkUrl" to "${url}downloads/mivolin-messenger-${state.release.versionName}.apk",
                    "mandatory" to state.release.mandatory, "message" to state.release.message,
                ),
            )
            // realtime
            m == "GET" && at("api", "realtime", "token") -> realtimeToken(req)
            // messenger
            m == "GET" && at("api", "messenger", "inbox") -> ok(scope(req).let { (_, a) -> inbox(a) })
            m == "GET" && at("api", "messenger", "leads", "*", "messages") -> messages(req, id(3))
            m == "POST" && at("api", "messenger", "leads", "*", "messages") -> sendText(req, id(3), published)
            m == "POST" && at("api", "messenger", "leads", "*", "media") -> sendMedia(req, id(3), published)
            m == "GET" && at("api", "messenger", "media", "*") -> serveMedia(id(3))
            m == "POST" && at("api", "messenger", "read-state") -> markRead(req)
            m == "POST" && at("api", "messenger", "leads", "*", "close") -> setClosed(req, id(3), true, published)
            m == "POST" && at("api", "messenger", "leads", "*", "reopen") -> setClosed(req, id(3), false, published)
            m == "GET" && at("api", "messenger", "pipeline-stages") -> pipelineStages(req)
            m == "POST" && at("api", "messenger", "leads", "*", "stage") -> changeStage(req, id(3), published)
            m == "GET" && at("api", "messenger", "attendants") -> ok(scope(req).let { (_, a) -> attendants(a) })
            m == "POST" && at("api", "messenger", "leads", "*", "attendant") -> reassign(req, id(3), published)
            m == "GET" && at("api", "messenger", "whatsapp-templates") -> whatsAppTemplates(req)
            m == "POST" && at("api", "messenger", "leads", "*", "whatsapp-templates", "*", "send") ->
                sendTemplate(req, id(3), id(5), published)
            m == "GET" && at("api", "messenger", "leads", "*", "iq-suggestions") -> iqSuggestions(req, id(3))
            // internal: department channels and support
            s.size >= 3 && s[0] == "api" && s[1] == "dashboard" && (s[2] == "department-channels" || s[2] == "support-channels") ->
                internal(req, if (s[2] == "support-channels") state.supportTickets else state.departmentChannels, s[2] == "support-channels")
            // copilot
            m == "GET" && at("api", "dashboard", "ai-settings") -> aiSettings(req)
            m == "POST" && at("api", "copilot", "chat") -> copilotChat(req)
            m == "GET" && at("api", "copilot", "conversations") -> copilotConversations(req)
            m == "GET" && at("api", "copilot", "conversations", "*") -> copilotConversation(req, id(3))
            // push
            m == "POST" && at("api", "mobile", "push", "register") -> pushRegister(req)
            m == "POST" && at("api", "mobile", "push", "unregister") -> pushUnregister(req)
            m == "GET" && at("api", "mobile", "push", "status") -> pushStatus(req)
            m == "POST" && at("api", "mobile", "push", "test") -> pushTest(req)
            else -> fail(404, "Rota não encontrada: $m /${s.joinToString("/")}")
        }
    }

    // ---- sessions and agency scope -------------------------------------------------------------

    private fun sessionOrNull(req: Req): StubSession? {
        val cookies = req.raw.headers.values("Cookie").flatMap { it.split(';') }.map { it.trim() }
        val token = cookies.firstOrNull { it.startsWith("$COOKIE=") }?.substringAfter('=') ?: return null
        return state.sessions[token]
    }

    private fun session(req: Req): StubSession = sessionOrNull(req) ?: fail(401, "Sessão expirada. Entre novamente.")

    /** The session's user and the agency the request acts in (X-Agency-Id header, else the session's). */
    private fun scope(req: Req): Pair<StubUser, Int> {
        val session = session(req)
        val user = state.user(session.userId)!!
        val agencyId = req.raw.getHeader("X-Agency-Id")?.toIntOrNull() ?: session.agencyId
            ?: fail(409, "Selecione uma empresa para continuar.")
        if (agencyId !in user.agencyIds) fail(403, "Sem acesso a esta empresa.")
        return user to agencyId
    }

    private fun authState(session: StubSession): Map<String, Any?> {
        val user = state.user(session.userId)!!
        val agency = state.agency(session.agencyId)
        return mapOf(
            "authenticated" to true,
            "admin" to mapOf("id" to user.id, "name" to user.name, "email" to user.email, "role" to user.role, "avatar_url" to null),
            "agency" to agency?.let { mapOf("id" to it.id, "name" to it.name, "slug" to it.slug) },
            "effective_agency_id" to session.agencyId,
            "agencies" to user.agencyIds.mapNotNull { state.agency(it) }.map {
                mapOf("agency_id" to it.id, "name" to it.name, "trade_name" to it.tradeName, "slug" to it.slug, "is_active" to true)
            },
        )
    }

    private fun login(req: Req): MockResponse {
        val email = req.json.str("email")?.trim().orEmpty()
        val password = req.json.str("password").orEmpty()
        if (email.isEmpty() || password.isEmpty()) fail(422, "Informe e-mail e senha.")
        val user = state.users.firstOrNull { it.email.equals(email, ignoreCase = true) }
        if (user == null || user.password != password) fail(401, "E-mail ou senha inválidos.")
        if (!user.active) fail(403, "Usuário desativado.")
        val session = StubSession(UUID.randomUUID().toString(), user.id, user.agencyIds.singleOrNull())
        state.sessions[session.token] = session
        return ok(authState(session)).addHeader("Set-Cookie", "$COOKIE=${session.token}; Path=/; HttpOnly")
    }

    private fun setContext(req: Req): MockResponse {
        val session = session(req)
        val agencyId = req.json.int("agency_id") ?: fail(422, "agency_id é obrigatório.")
        if (agencyId !in state.user(session.userId)!!.agencyIds) fail(403, "Sem acesso a esta empresa.")
        session.agencyId = agencyId
        return ok(authState(session))
    }

    private fun logout(req: Req): MockResponse {
        sessionOrNull(req)?.let { s ->
            state.sessions.remove(s.token)
            realtimeTokens.keys.removeAll { it.startsWith("rt.${s.token}.") }
        }
        return ok(mapOf("ok" to true)).addHeader("Set-Cookie", "$COOKIE=; Path=/; Max-Age=0; HttpOnly")
    }

    private fun realtimeToken(req: Req): MockResponse {
        val session = session(req)
        val (_, agencyId) = scope(req)
        val token = "rt.${session.token}.$agencyId"
        realtimeTokens[token] = agencyId
        // ttl_seconds is only reported. The token has no expiry here: StubRealtime accepts it
        // until logout removes the session's rt.<session token>. entries from realtimeTokens.
        return ok(mapOf("token" to token, "ttl_seconds" to 3600, "enabled" to true))
    }

    // ---- messenger -----------------------------------------------------------------------------

    private fun leadIn(req: Req, leadId: Int): Pair<StubUser, StubLead> {
        val (user, agencyId) = scope(req)
        val lead = state.lead(agencyId, leadId) ?: fail(404, "Lead não encontrado.")
        return user to lead
    }

    private fun preview(m: StubMessage): String = when (m.type) {
        "text", "template" -> m.text.orEmpty()
        "image" -> "📷 " + (m.text?.takeIf { it.isNotBlank() } ?: "Foto")
        "video" -> "🎥 " + (m.text?.takeIf { it.isNotBlank() } ?: "Vídeo")
        "audio" -> "🎤 Áudio"
        else -> "📄 " + (m.media?.fileName ?: "Documento")
    }

    private fun inboxLead(lead: StubLead): Map<String, Any?> {
        val last = lead.messages.lastOrNull()
        val stage = state.stage(lead.stageId)
        val attendant = state.user(lead.attendantId)
        val waiting = if (!lead.closed && last?.direction == "inbound") Duration.between(last.at, Instant.now()).toMinutes().toInt() else null
        return mapOf(
            "id" to lead.id, "name" to lead.name, "phone" to lead.phone, "email" to lead.email,
            "display_deal_name" to (lead.dealName ?: lead.name), "deal_name" to lead.dealName, "tcv" to lead.tcv,
            "labels" to lead.labels.map { (id, name, color) -> mapOf("id" to id, "name" to name, "color" to color) },
            "stage_name" to stage?.second?.name, "pipeline_id" to stage?.first?.id,
            "broker_name" to attendant?.name, "attendant_name" to attendant?.name,
            "conversation_id" to lead.id,
            "last_message_text" to last?.let { preview(it) }, "last_message_direction" to last?.direction,
            "last_message_at" to last?.at?.toString(),
            "last_inbound_message_id" to lead.lastInbound?.id, "server_seen_inbound_id" to lead.seenInboundId,
            "attendance_closed" to lead.closed, "source" to lead.source, "atendente_user_id" to lead.attendantId,
            "waiting_minutes" to waiting,
            "sla_bucket" to when { waiting == null -> null; waiting < 15 -> "ok"; waiting < 60 -> "warning"; else -> "late" },
            "is_over_sla" to waiting?.let { it >= 60 },
            "avatar_url" to null,
        )
    }

    private fun inbox(agencyId: Int): List<Map<String, Any?>> =
        state.leads.filter { it.agencyId == agencyId }
            .sortedByDescending { it.messages.lastOrNull()?.at ?: Instant.EPOCH }
            .map { inboxLead(it) }

    private fun messageJson(m: StubMessage): Map<String, Any?> = mapOf(
        "id" to m.id, "row_type" to "message", "sender_admin_id" to m.senderAdminId, "sender_name" to m.senderName,
        "direction" to m.direction, "message_type" to m.type, "text" to m.text, "delivery_status" to m.deliveryStatus,
        "timestamp" to m.at.toString(),
        "media" to m.media?.let {
            mapOf("media_kind" to m.type, "file_name" to it.fileName, "media_url" to "${url}api/messenger/media/${it.id}", "mime_type" to it.mimeType)
        },
        "sender_avatar_url" to null,
    )

    private fun messages(req: Req, leadId: Int): MockResponse {
        val (_, lead) = leadIn(req, leadId)
        val limit = req.query("limit")?.toIntOrNull()?.coerceIn(1, 200) ?: 50
        val beforeId = req.query("before_id")?.toIntOrNull()
        val older = lead.messages.filter { beforeId == null || it.id < beforeId }
        val page = older.takeLast(limit)
        return ok(mapOf("messages" to page.map { messageJson(it) }, "has_more" to (older.size > page.size)))
    }

    private fun addOutbound(user: StubUser, lead: StubLead, type: String, text: String?, media: StubMedia? = null): StubMessage {
        val msg = StubMessage(state.newId(), "outbound", type, text, user.id, user.name, "sent", Instant.now(), media)
        lead.messages += msg
        return msg
    }

    private fun sendText(req: Req, leadId: Int, published: MutableList<Pair<StubLead, String>>): MockResponse {
        val (user, lead) = leadIn(req, leadId)
        val text = req.json.str("text")?.trim().orEmpty()
        if (text.isEmpty()) fail(422, "A mensagem está vazia.")
        if (lead.closed) fail(409, "Atendimento encerrado. Reabra a conversa para enviar mensagens.")
        val msg = addOutbound(user, lead, "text", text)
        published += lead to "message.created"
        return ok(mapOf("status" to "sent", "provider_message_id" to "wamid.${msg.id}"))
    }

    private fun sendMedia(req: Req, leadId: Int, published: MutableList<Pair<StubLead, String>>): MockResponse {
        val (user, lead) = leadIn(req, leadId)
        if (lead.closed) fail(409, "Atendimento encerrado. Reabra a conversa para enviar mensagens.")
        val boundary = req.raw.getHeader("Content-Type")?.substringAfter("boundary=", "")?.trim('"')
            ?.takeIf { it.isNotEmpty() } ?: fail(400, "Envio multipart sem boundary.")
        var file: Triple<String, String, ByteArray>? = null
        var caption: String? = null
        MultipartReader(req.raw.body.clone(), boundary).use { reader ->
            while (true) {
                val part = reader.nextPart() ?: break
                val disposition = part.headers["Content-Disposition"].orEmpty()
                val name = Regex("""\bname="([^"]*)"""").find(disposition)?.groupValues?.get(1)
                val bytes = part.body.readByteArray()
                when (name) {
                    "file" -> {
                        val fileName = Regex("""filename="([^"]*)"""").find(disposition)?.groupValues?.get(1) ?: "arquivo"
                        val mime = part.headers["Content-Type"]?.toMediaTypeOrNull()?.let { "${it.type}/${it.subtype}" }
                            ?: "application/octet-stream"
                        file = Triple(fileName, mime, bytes)
                    }
                    "caption" -> caption = String(bytes, Charsets.UTF_8).trim().ifEmpty { null }
                }
            }
        }
        val (fileName, mime, bytes) = file ?: fail(422, "Nenhum arquivo enviado.")
        if (bytes.isEmpty()) fail(422, "O arquivo está vazio.")
        if (bytes.size > MAX_MEDIA_BYTES) fail(413, "Arquivo maior que 16 MB.")
        val kind = when {
            mime.startsWith("image/") -> "image"
            mime.startsWith("video/") -> "video"
            mime.startsWith("audio/") -> "audio"
            else -> "document"
        }
        val msg = addOutbound(user, lead, kind, caption, state.addMedia(fileName, mime, bytes))
        published += lead to "message.created"
        return ok(mapOf("status" to "sent", "provider_message_id" to "wamid.${msg.id}"))
    }

    private fun serveMedia(mediaId: Int): MockResponse {
        val media = state.media[mediaId] ?: fail(404, "Mídia não encontrada.")
        return MockResponse().setResponseCode(200).setHeader("Content-Type", media.mimeType)
            .setBody(Buffer().write(media.bytes))
    }

    private fun seenMap(agencyId: Int): Map<String, Int> =
        state.leads.filter { it.agencyId == agencyId && it.seenInboundId != null }.associate { it.id.toString() to it.seenInboundId!! }

    private fun markRead(req: Req): MockResponse {
        val leadId = req.json.int("lead_id") ?: fail(422, "lead_id é obrigatório.")
        val seen = req.json.int("last_seen_inbound_id") ?: fail(422, "last_seen_inbound_id é obrigatório.")
        val (_, lead) = leadIn(req, leadId)
        // never past the newest inbound message, never backwards
        val capped = minOf(seen, lead.lastInbound?.id ?: 0)
        if (capped > (lead.seenInboundId ?: 0)) lead.seenInboundId = capped
        return ok(mapOf("seen_map" to seenMap(lead.agencyId)))
    }

    private fun setClosed(req: Req, leadId: Int, closed: Boolean, published: MutableList<Pair<StubLead, String>>): MockResponse {
        val (_, lead) = leadIn(req, leadId)
        if (lead.closed == closed) fail(409, if (closed) "O atendimento já está encerrado." else "O atendimento já está aberto.")
        lead.closed = closed
        published += lead to if (closed) "attendance.closed" else "attendance.reopened"
        return ok(mapOf("status" to if (closed) "closed" else "open", "lead_id" to lead.id))
    }

    private fun pipelineStages(req: Req): MockResponse {
        val (_, agencyId) = scope(req)
        return ok(
            state.pipelines.filter { it.agencyId == agencyId }.flatMap { p ->
                p.stages.map {
                    mapOf(
                        "id" to it.id, "name" to it.name, "order_index" to it.order, "is_won" to it.isWon, "is_lost" to it.isLost,
                        "color" to it.color, "active" to true, "pipeline_id" to p.id, "pipeline_name" to p.name,
                    )
                }
            },
        )
    }

    private fun changeStage(req: Req, leadId: Int, published: MutableList<Pair<StubLead, String>>): MockResponse {
        val (_, lead) = leadIn(req, leadId)
        val stageId = req.json.int("stage_id") ?: fail(422, "stage_id é obrigatório.")
        val (pipeline, stage) = state.stage(stageId)?.takeIf { it.first.agencyId == lead.agencyId } ?: fail(404, "Etapa não encontrada.")
        lead.stageId = stage.id
        published += lead to "lead.updated"
        return ok(mapOf("status" to "ok", "stage_id" to stage.id, "pipeline_id" to pipeline.id))
    }

    private fun attendants(agencyId: Int): List<Map<String, Any?>> =
        state.membersOf(agencyId).filter { it.active }.map { mapOf("id" to it.id, "name" to it.name, "email" to it.email, "active" to true) }

    private fun reassign(req: Req, leadId: Int, published: MutableList<Pair<StubLead, String>>): MockResponse {
        val (user, lead) = leadIn(req, leadId)
        val action = req.json.str("action")
        val target = when (action) {
            "assign_me" -> user
            "transfer" -> {
                val id = req.json.int("atendente_user_id") ?: fail(422, "Informe o atendente.")
                state.membersOf(lead.agencyId).firstOrNull { it.id == id && it.active } ?: fail(404, "Atendente não encontrado.")
            }
            else -> fail(422, "Ação inválida: $action")
        }
        lead.attendantId = target.id
        published += lead to "lead.updated"
        return ok(mapOf("lead_id" to lead.id, "atendente_user_id" to target.id, "team_id" to null, "action" to action))
    }

    private fun whatsAppTemplates(req: Req): MockResponse {
        val (_, agencyId) = scope(req)
        return ok(
            state.templates.filter { it.agencyId == agencyId }.map {
                mapOf(
                    "id" to it.id, "name" to it.name, "language" to it.language, "category" to it.category,
                    "status" to it.status, "body_text" to it.bodyText,
                )
            },
        )
    }

    private fun sendTemplate(req: Req, leadId: Int, templateId: Int, published: MutableList<Pair<StubLead, String>>): MockResponse {
        val (user, lead) = leadIn(req, leadId)
        val template = state.templates.firstOrNull { it.id == templateId && it.agencyId == lead.agencyId }
            ?: fail(404, "Modelo não encontrado.")
        if (template.status != "approved") fail(409, "Modelo ainda não aprovado pelo WhatsApp.")
        val params = req.json.arr("params").map { (it as? kotlinx.serialization.json.JsonPrimitive)?.content.orEmpty() }
        val expected = TEMPLATE_VARIABLE.findAll(template.bodyText).maxOfOrNull { it.groupValues[1].toInt() } ?: 0
        if (params.size != expected) fail(422, "O modelo espera $expected parâmetro(s); recebeu ${params.size}.")
        if (params.any { it.isBlank() }) fail(422, "Preencha todas as variáveis do modelo.")
        val text = TEMPLATE_VARIABLE.replace(template.bodyText) { params[it.groupValues[1].toInt() - 1] }
        val msg = addOutbound(user, lead, "template", text)
        published += lead to "message.created"
        return ok(mapOf("status" to "sent", "provider_message_id" to "wamid.${msg.id}"))
    }

    /** Reply suggestions worked out plainly from the lead's latest customer messages. */
    private fun iqSuggestions(req: Req, leadId: Int): MockResponse {
        val (user, lead) = leadIn(req, leadId)
        val firstName = lead.name.substringBefore(' ')
        val lastOutboundAt = lead.messages.lastOrNull { it.direction == "outbound" }?.id ?: 0
        val pending = lead.messages.filter { it.direction == "inbound" && it.id > lastOutboundAt }
            .ifEmpty { listOfNotNull(lead.lastInbound) }
        val text = pending.joinToString(" ") { it.text.orEmpty() }.lowercase()
        val out = mutableListOf<String>()
        if (pending.isEmpty()) out += "Olá $firstName, tudo bem? Aqui é ${user.name.substringBefore(' ')}. Posso ajudar em algo?"
        if ("valor" in text || "preço" in text || "preco" in text || "condomínio" in text || "condominio" in text)
            out += "$firstName, vou confirmar os valores atualizados e já te envio."
        if ("visita" in text || "confirmad" in text || "amanhã" in text || "hoje" in text)
            out += "Confirmado, $firstName! Te espero no horário combinado."
        if ("financ" in text || "caixa" in text)
            out += "Consegue sim, $firstName. Vou te mandar a simulação de financiamento."
        if ("obrigad" in text) out += "Imagina, $firstName! Qualquer coisa, estou à disposição."
        if ("aluguel" in text || "alugar" in text || "interesse" in text)
            out += "Que ótimo, $firstName! Quer agendar uma visita ao imóvel?"
        if ("?" in text) out += "Boa pergunta, $firstName. Vou verificar e já te respondo."
        state.stage(lead.stageId)?.let { (_, stage) -> out += "$firstName, podemos seguir para a próxima etapa (${stage.name})?" }
        return ok(mapOf("suggestions" to out.distinct().take(3)))
    }

    // ---- department channels and support tickets -------------------------------------------------

    private fun internalJson(conv: StubInternalConversation, userId: Int): Map<String, Any?> {
        val last = conv.messages.lastOrNull()
        val read = conv.lastRead[userId] ?: 0
        return mapOf(
            "id" to conv.id, "name" to conv.name,
            "unread_count" to conv.messages.count { it.id > read && it.authorId != userId },
            "support_subject" to conv.supportSubject, "support_type" to conv.supportType,
            "last_message_preview" to last?.body, "last_message_at" to last?.at?.toString(),
        )
    }

    private fun internalMessageJson(m: StubInternalMessage) = mapOf(
        "id" to m.id, "body" to m.body, "author_id" to m.authorId, "author_name" to m.authorName, "created_at" to m.at.toString(),
    )

    private fun internal(req: Req, list: MutableList<StubInternalConversation>, support: Boolean): MockResponse {
        val (user, agencyId) = scope(req)
        val s = req.segments
        val m = req.method
        val mine = list.filter { it.agencyId == agencyId }
        if (s.size == 3 && m == "GET") {
            return ok(mine.sortedByDescending { it.messages.lastOrNull()?.at ?: Instant.EPOCH }.map { internalJson(it, user.id) })
        }
        if (support && s.size == 4 && s[3] == "tickets" && m == "POST") {
            val subject = req.json.str("subject")?.trim().orEmpty()
            if (subject.isEmpty()) fail(422, "Informe o assunto do chamado.")
            if (subject.length > 180) fail(422, "O assunto deve ter no máximo 180 caracteres.")
            val type = req.json.str("type") ?: "question"
            if (type !in listOf("question", "problem", "suggestion")) fail(422, "Tipo de chamado inválido: $type")
            val conv = StubInternalConversation(state.newId(), agencyId, subject, subject, type)
            list += conv
            return ok(internalJson(conv, user.id))
        }
        val convId = s.getOrNull(3)?.toIntOrNull() ?: fail(404, "Rota não encontrada.")
        val conv = mine.firstOrNull { it.id == convId } ?: fail(404, if (support) "Chamado não encontrado." else "Canal não encontrado.")
        return when {
            s.size == 5 && s[4] == "messages" && m == "GET" -> {
                val limit = req.query("limit")?.toIntOrNull()?.coerceIn(1, 200) ?: 50
                val beforeId = req.query("before_id")?.toIntOrNull()
                // newest first
                ok(conv.messages.filter { beforeId == null || it.id < beforeId }.takeLast(limit).reversed().map { internalMessageJson(it) })
            }
            s.size == 5 && s[4] == "messages" && m == "POST" -> {
                val body = req.json.str("body")?.trim().orEmpty()
                if (body.isEmpty()) fail(422, "A mensagem está vazia.")
                val msg = StubInternalMessage(state.newId(), user.id, user.name, body, Instant.now())
                conv.messages += msg
                conv.lastRead[user.id] = msg.id
                ok(internalMessageJson(msg))
            }
            s.size == 5 && s[4] == "read" && m == "POST" -> {
                val newest = conv.messages.lastOrNull()?.id ?: 0
                val target = minOf(req.json.int("message_id") ?: newest, newest)
                if (target > (conv.lastRead[user.id] ?: 0)) conv.lastRead[user.id] = target
                ok(mapOf("ok" to true, "conversation_id" to conv.id, "last_read_message_id" to conv.lastRead[user.id]))
            }
            else -> fail(404, "Rota não encontrada.")
        }
    }

    // ---- Copilot -------------------------------------------------------------------------------

    private fun aiSettings(req: Req): MockResponse {
        val (_, agencyId) = scope(req)
        val enabled = state.agency(agencyId)!!.copilotEnabled
        return ok(mapOf("copilot_enabled" to enabled, "copilot_mode" to if (enabled) "assistant" else null))
    }

    private fun actionJson(action: Pair<String, String>) = mapOf("id" to action.first, "label" to action.second, "prompt" to action.second)

    private fun copilotChat(req: Req): MockResponse {
        val (user, agencyId) = scope(req)
        if (!state.agency(agencyId)!!.copilotEnabled) fail(403, "O Copilot não está habilitado para esta empresa.")
        val message = req.json.str("message")?.trim().orEmpty()
        val selected = req.json.str("selected_action")
        if (message.isEmpty() && selected == null) fail(422, "Escreva uma pergunta.")
        val conv = req.json.str("conversation_id")?.toIntOrNull()?.let { id ->
            state.copilotConversations.firstOrNull { it.id == id && it.agencyId == agencyId && it.userId == user.id }
                ?: fail(404, "Conversa do Copilot não encontrada.")
        } ?: StubCopilotConversation(state.newId(), agencyId, user.id, message.ifEmpty { selected!! }.take(60))
            .also { state.copilotConversations += it }
        val (answer, actions) = CopilotRules.answer(state, agencyId, selected ?: message)
        conv.turns += StubCopilotTurn("user", message.ifEmpty { selected!! }, at = Instant.now())
        conv.turns += StubCopilotTurn("assistant", answer, actions, Instant.now())
        // Every answer comes from CopilotRules' keyword matching. So engine and confidence are
        // fixed strings, and message_id is just the turn count after both turns were added, for
        // example 2 on a new conversation.
        return ok(
            mapOf(
                "answer" to answer, "conversation_id" to conv.id.toString(), "suggested_actions" to actions.map { actionJson(it) },
                "response_mode" to "answer", "message_id" to conv.turns.size, "engine" to "stub-rules", "confidence" to "high",
            ),
        )
    }

    private fun copilotSummary(c: StubCopilotConversation) = mapOf(
        "id" to c.id, "title" to c.title, "created_at" to c.turns.firstOrNull()?.at?.toString(),
        "updated_at" to c.turns.lastOrNull()?.at?.toString(), "message_count" to c.turns.size,
        "last_message_preview" to c.turns.lastOrNull()?.content,
    )

    private fun copilotConversations(req: Req): MockResponse {
        val (user, agencyId) = scope(req)
        val limit = req.query("limit")?.toIntOrNull() ?: 20
        return ok(
            state.copilotConversations.filter { it.agencyId == agencyId && it.userId == user.id }
                .sortedByDescending { it.turns.lastOrNull()?.at ?: Instant.EPOCH }.take(limit).map { copilotSummary(it) },
        )
    }

    private fun copilotConversation(req: Req, id: Int): MockResponse {
        val (user, agencyId) = scope(req)
        val c = state.copilotConversations.firstOrNull { it.id == id && it.agencyId == agencyId && it.userId == user.id }
            ?: fail(404, "Conversa do Copilot não encontrada.")
        return ok(
            copilotSummary(c) + mapOf(
                "messages" to c.turns.map {
                    mapOf(
                        "role" to it.role, "content" to it.content, "created_at" to it.at.toString(),
                        "suggested_actions" to it.actions.map { a -> actionJson(a) },
                    )
                },
            ),
        )
    }

    // ---- push ----------------------------------------------------------------------------------

    private fun pushRegister(req: Req): MockResponse {
        val (user, agencyId) = scope(req)
        val token = req.json.str("token")?.trim().orEmpty()
        if (token.isEmpty()) fail(422, "Token do dispositivo ausente.")
        val channel = req.json.str("channel") ?: "native_app"
        state.devices.removeAll { it.token == token && it.channel == channel }
        state.devices += StubDevice(
            agencyId, user.id, channel, token, req.json.str("platform"), req.json.str("device_name"), req.json.str("app_version"),
        )
        return ok(mapOf("ok" to true))
    }

    private fun pushUnregister(req: Req): MockResponse {
        val (user, _) = scope(req)
        val token = req.json.str("token")?.trim().orEmpty()
        if (token.isEmpty()) fail(422, "Token do dispositivo ausente.")
        val channel = req.json.str("channel") ?: "native_app"
        val removed = state.devices.removeAll { it.token == token && it.channel == channel && it.userId == user.id }
        return ok(mapOf("ok" to removed))
    }

    private fun pushStatus(req: Req): MockResponse {
        val (user, agencyId) = scope(req)
        val inAgency = state.devices.filter { it.agencyId == agencyId }
        val mobile = inAgency.filter { it.channel == "native_app" }
        // The configured flags are fixed: true, with no reasons and no error, whatever devices
        // exist. Only the three device counts come from state.devices.
        return ok(
            mapOf(
                "configured" to true, "my_devices" to inAgency.count { it.userId == user.id },
                "mobile_devices" to mobile.size, "my_mobile_devices" to mobile.count { it.userId == user.id },
                "mobile_configured" to true, "mobile_mode" to "fcm", "mobile_config_reasons" to emptyList<String>(),
                "mobile_config_error" to null,
            ),
        )
    }

    /** Every test push "sent": (agency id, user id, device token, scenario). */
    val sentPushes = mutableListOf<List<Any>>()

    private fun pushTest(req: Req): MockResponse {
        val (user, agencyId) = scope(req)
        val scenario = req.json.str("scenario") ?: "assigned"
        val mine = state.devices.filter { it.agencyId == agencyId && it.userId == user.id && it.channel == "native_app" }
        // No push reaches FCM, although the status reports mobile_mode fcm. Each native_app device
        // of this user in this agency only adds an entry to sentPushes and is reported as a
        // success, so ok is false only when there is no such device.
        mine.forEach { sentPushes += listOf(agencyId, user.id, it.token, scenario) }
        return ok(
            mapOf(
                "ok" to mine.isNotEmpty(),
                "native" to mine.map { mapOf("success" to true, "error" to null, "mode" to "fcm") },
            ),
        )
    }

    // ---- realtime publications ---------------------------------------------------------------

    private fun publishLead(lead: StubLead, type: String, messageId: Int?) {
        val data = toJson(mapOf("type" to type, "lead_id" to lead.id, "message_id" to messageId)).toString()
        realtime.publish("inbox:${lead.agencyId}", data)
        realtime.publish("conv:${lead.agencyId}.${lead.id}", data)
    }

    companion object {
        const val COOKIE = "mivolin_session"
        const val MAX_MEDIA_BYTES = 16 * 1024 * 1024
        private val TEMPLATE_VARIABLE = Regex("""\{\{\s*(\d+)\s*\}\}""")
    }
}
