package br.com.mivolin.messenger.core.network

import android.content.Context
import android.util.Log
import io.github.centrifugal.centrifuge.Client
import io.github.centrifugal.centrifuge.ConnectedEvent
import io.github.centrifugal.centrifuge.ConnectionTokenEvent
import io.github.centrifugal.centrifuge.ConnectionTokenGetter
import io.github.centrifugal.centrifuge.DisconnectedEvent
import io.github.centrifugal.centrifuge.ErrorEvent
import io.github.centrifugal.centrifuge.EventListener
import io.github.centrifugal.centrifuge.Options
import io.github.centrifugal.centrifuge.PublicationEvent
import io.github.centrifugal.centrifuge.Subscription
import io.github.centrifugal.centrifuge.SubscriptionEventListener
import io.github.centrifugal.centrifuge.TokenCallback
import java.io.IOException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

/**
 * Cliente realtime WebSocket via Centrifugo (centrifuge-java).
 *
 * O SDK consulta o token de conexão ao conectar; a URL do WS é derivada
 * da base http(s) do servidor.
 *
 * Escopo:
 *  - Conecta o client Centrifuge + assina o canal do tenant (`inbox:<agencyId>`)
 *    e, opcionalmente, o canal da conversa aberta (`conv:<agencyId>.<id>`); ambos
 *    disparam o callback.
 *  - Erros de conexão/canal são apenas logados e expõe o estado
 *    de conexão para a UI sinalizar online/offline.
 */
class RealtimeClient(private val context: Context) {

    private val tag = "RealtimeClient"
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    private var client: Client? = null
    private var inboxSub: Subscription? = null
    private var convSub: Subscription? = null
    private var api: RealtimeApi? = null
    @Volatile private var currentAgencyId: Int? = null
    @Volatile private var currentConversationChannel: String? = null

    /** Estado de conexão com o Centrifugo. */
    @Volatile var connected: Boolean = false
        private set

    /**
     * Conecta no Centrifugo e assina o canal de inbox do [agencyId].
     * Idempotente: só (re)conecta se ainda NÃO está conectado naquele tenant.
     * Falha silenciosa: o erro é logado e a sessão derrubada (fallback fica no
     * polling). Retorna sem lançar.
     */
    fun connect(
        agencyId: Int,
        onInboxEvent: () -> Unit,
        onConnectionChange: (Boolean) -> Unit = {},
    ) {
        // On a live session for the same agency, the callbacks passed here are ignored and the
        // earlier ones stay in use.
        val alreadyConnected = client != null && currentAgencyId == agencyId
        if (alreadyConnected) return // sessão viva e no mesmo tenant — não mexe (sem reconnect)
        // Sem sessão ou trocou de agência: derruba a sessão antiga antes de reconectar.
        disconnect()
        // Set before the attempt; on failure disconnect() clears it again, so the next call
        // retries.
        currentAgencyId = agencyId
        runCatching {
            // The API instance is cached across reconnects; disconnect() does not clear it.
            val rt = api ?: ApiClient.createRealtimeApi(context).also { api = it }
            val options = Options().apply {
                tokenGetter = object : ConnectionTokenGetter() {
                    override fun getConnectionToken(event: ConnectionTokenEvent, cb: TokenCallback) {
                        // fetchToken suspends, so it runs on the IO scope and completes the SDK
                        // callback from there.
                        scope.launch {
                            val token = fetchToken(rt)
                            // A failed fetch is passed on as an error, so the SDK retries it; an
                            // empty token means no access.
                            cb.Done(if (token == null) IOException("realtime token fetch failed") else null, token.orEmpty())
                        }
                    }
                }
            }
            val eventListener = object : EventListener() {
                override fun onConnected(client: Client, event: ConnectedEvent) {
                    connected = true
                    // Callback exceptions are swallowed so they never reach the SDK's event
                    // thread.
                    runCatching { onConnectionChange(true) }
                }

                override fun onDisconnected(client: Client, event: DisconnectedEvent) {
                    connected = false
                    runCatching { onConnectionChange(false) }
                }

                override fun onError(client: Client, event: ErrorEvent) {
                    Log.w(tag, "client error: ${event.error}")
                }
            }
            val c = Client(wsUrl(), options, eventListener)
            client = c
            inboxSub = c.newSubscription(
                inboxChannelName(agencyId),
                object : SubscriptionEventListener() {
                    override fun onPublication(sub: Subscription, event: PublicationEvent) {
                        runCatching { onInboxEvent() }
                    }
                },
            )
            inboxSub?.subscribe()
            c.connect()
        }.onFailure {
            Log.w(tag, "connect failed (fallback fica no polling)", it)
            disconnect()
        }
    }

    /**
     * Assina (ou troca) o canal da conversa aberta (`conv:<agencyId>.<conversationId>`).
     * `conversationId == null` desassina (sai da sala). Não faz nada sem client.
     *
     * Idempotente por canal: só (re)assina quando o canal-alvo muda.
     */
    fun subscribeConversation(
        agencyId: Int,
        conversationId: Int?,
        onMessageEvent: () -> Unit,
    ) {
        // Without a client nothing is recorded, so the same call made after connect still
        // subscribes.
        val c = client ?: return
        val target = conversationId?.let { conversationChannelName(agencyId, it) }
        // Also returns when no room is open and conversationId is null, and ignores a new
        // onMessageEvent for the same channel.
        if (currentConversationChannel == target) return
        // Troca ou sai da sala anterior antes de assinar a nova.
        runCatching {
            convSub?.let {
                it.unsubscribe()
                c.removeSubscription(it)
            }
        }.onFailure { Log.w(tag, "unsubscribe conversation failed", it) }
        // Cleared even if unsubscribe failed, so the old subscription is no longer tracked.
        convSub = null
        // The channel is recorded before subscribing, so a failed subscription is not retried for
        // the same target until the target changes.
        currentConversationChannel = target
        val channel = target ?: return // null = só desassinou (sala fechada)
        runCatching {
            val sub = c.newSubscription(
                channel,
                object : SubscriptionEventListener() {
                    override fun onPublication(sub: Subscription, event: PublicationEvent) {
                        runCatching { onMessageEvent() }
                    }
                },
            )
            convSub = sub
            sub.subscribe()
        }.onFailure {
            Log.w(tag, "subscribeConversation failed (fallback fica no polling)", it)
        }
    }

    /** Derruba a conexão e limpa as subscrições e o estado. */
    fun disconnect() {
        // Each step is wrapped on its own so one failure does not skip the rest; subscriptions are
        // removed before the client disconnects.
        runCatching { convSub?.let { client?.removeSubscription(it) } }
        runCatching { inboxSub?.let { client?.removeSubscription(it) } }
        runCatching { client?.disconnect() }
        convSub = null
        inboxSub = null
        client = null
        // Clearing the agency makes the next connect() build a new session.
        currentAgencyId = null
        currentConversationChannel = null
        connected = false
    }

    private suspend fun fetchToken(rt: RealtimeApi): String? = runCatching {
        val res = rt.realtimeToken()
        if (res.isSuccessful) res.body()?.token else null
    }.getOrElse {
        Log.w(tag, "fetchToken failed", it)
        null
    }

    /** Deriva o endpoint WS do Centrifugo a partir da base http(s) do servidor. */
    private fun wsUrl(): String {
        val base = ApiClient.baseUrl.trimEnd('/')
        // Any other scheme is used unchanged.
        val ws = when {
            base.startsWith("https://") -> "wss://" + base.removePrefix("https://")
            base.startsWith("http://") -> "ws://" + base.removePrefix("http://")
            else -> base
        }
        return "$ws/connection/websocket"
    }

    private fun inboxChannelName(agencyId: Int): String = "inbox:$agencyId"

    /** Canal por conversa: `conv:<agencyId>.<conversationId>`. */
    private fun conversationChannelName(agencyId: Int, conversationId: Int): String =
        "conv:$agencyId.$conversationId"
}
