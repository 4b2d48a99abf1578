// Stand-in for the app's Centrifugo realtime server, which cannot be had: takes centrifuge-java's
// WebSocket at /connection/websocket, reads its commands with centrifuge-java's own protobuf
// protocol classes (varint-length-delimited Command messages in binary frames), answers connect
// (token issued by GET /api/realtime/token), subscribe, unsubscribe and pong, sends server pings,
// and publishes to the connections subscribed to a channel.
package br.com.mivolin.messenger.stubs

import com.google.protobuf.ByteString
import io.github.centrifugal.centrifuge.internal.protocol.Protocol
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.util.UUID
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener
import okio.ByteString.Companion.toByteString

class StubRealtime(
    /** realtime token -> agency id it may subscribe in; null = unknown token */
    private val agencyForToken: (String) -> Int?,
    private val pingSeconds: Int = 10,
) {
    private class Connection(val ws: WebSocket) {
        @Volatile var agencyId: Int? = null
        val channels: MutableSet<String> = java.util.concurrent.ConcurrentHashMap.newKeySet()
    }

    private val connections = CopyOnWriteArrayList<Connection>()
    private val offsets = java.util.concurrent.ConcurrentHashMap<String, Long>()
    private val pinger = Executors.newSingleThreadScheduledExecutor { r -> Thread(r, "stub-realtime-ping").apply { isDaemon = true } }

    /** Every publication made, as (channel, json data), for tests to inspect. */
    val published = CopyOnWriteArrayList<Pair<String, String>>()

    init {
        pinger.scheduleAtFixedRate({ connections.forEach { send(it.ws, Protocol.Reply.getDefaultInstance()) } },
            pingSeconds.toLong(), pingSeconds.toLong(), TimeUnit.SECONDS)
    }

    /** Channels some connection is subscribed to right now. */
    fun subscribedChannels(): Set<String> = connections.flatMap { it.channels }.toSet()

    fun listener(): WebSocketListener = object : WebSocketListener() {
        private var conn: Connection? = null

        override fun onOpen(webSocket: WebSocket, response: Response) {
            conn = Connection(webSocket).also { connections += it }
        }

        override fun onMessage(webSocket: WebSocket, bytes: okio.ByteString) {
            val c = conn ?: return
            val input = ByteArrayInputStream(bytes.toByteArray())
            while (input.available() > 0) {
                val cmd = Protocol.Command.parseDelimitedFrom(input) ?: break
                handle(c, cmd)
            }
        }

        override fun onClosing(webSocket: WebSocket, code: Int, reason: String) {
            webSocket.close(1000, null)
            conn?.let { connections -= it }
        }

        override fun onClosed(webSocket: WebSocket, code: Int, reason: String) {
            conn?.let { connections -= it }
        }

        override fun onFailure(webSocket: WebSocket, t: Throwable, response: Response?) {
            conn?.let { connections -= it }
        }
    }

    private fun handle(c: Connection, cmd: Protocol.Command) {
        val reply = Protocol.Reply.newBuilder().setId(cmd.id)
        when {
            cmd.hasConnect() -> {
                val agencyId = agencyForToken(cmd.connect.token)
                if (agencyId == null) {
                    reply.setError(Protocol.Error.newBuilder().setCode(101).setMessage("unauthorized"))
                } else {
                    c.agencyId = agencyId
                    reply.setConnect(
                        Protocol.ConnectResult.newBuilder().setClient(UUID.randomUUID().toString()).setVersion("stub")
                            .setPing(pingSeconds).setPong(false),
                    )
                }
            }
            cmd.hasSubscribe() -> {
                val channel = cmd.subscribe.channel
                if (c.agencyId == null || !mayRead(c.agencyId!!, channel)) {
                    reply.setError(Protocol.Error.newBuilder().setCode(103).setMessage("permission denied"))
                } else {
                    // Subscribing only records the channel, and no history is kept. Unlike a
                    // Centrifugo channel with history and recovery enabled, publications made
                    // while a client was not subscribed are never recovered.
                    c.channels += channel
                    reply.setSubscribe(Protocol.SubscribeResult.newBuilder())
                }
            }
            cmd.hasUnsubscribe() -> {
                c.channels -= cmd.unsubscribe.channel
                reply.setUnsubscribe(Protocol.UnsubscribeResult.newBuilder())
            }
            cmd.id == 0 -> return // pong, or nothing asked
            else -> reply.setError(Protocol.Error.newBuilder().setCode(104).setMessage("not available"))
        }
        send(c.ws, reply.build())
    }

    /** inbox:<agencyId> and conv:<agencyId>.<leadId> are readable by connections of that agency. */
    private fun mayRead(agencyId: Int, channel: String): Boolean =
        channel == "inbox:$agencyId" || channel.startsWith("conv:$agencyId.")

    fun publish(channel: String, json: String) {
        published += channel to json
        val offset = offsets.merge(channel, 1L, Long::plus)!!
        val push = Protocol.Push.newBuilder().setChannel(channel)
            .setPub(Protocol.Publication.newBuilder().setData(ByteString.copyFromUtf8(json)).setOffset(offset))
        val reply = Protocol.Reply.newBuilder().setPush(push).build()
        connections.filter { channel in it.channels }.forEach { send(it.ws, reply) }
    }

    private fun send(ws: WebSocket, reply: Protocol.Reply) {
        val out = ByteArrayOutputStream()
        reply.writeDelimitedTo(out)
        ws.send(out.toByteArray().toByteString())
    }

    fun close() {
        pinger.shutdownNow()
        connections.forEach { it.ws.close(1001, "server stopped") }
        connections.clear()
    }
}
