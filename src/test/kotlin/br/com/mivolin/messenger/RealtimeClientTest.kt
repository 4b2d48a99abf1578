/*
 * Tests that RealtimeClient keeps its session and conversation subscription when called again with
 * the same target. It opens a new session only for another agency and subscribes again only for
 * another conversation. A StubServer supplies both the API and the realtime side, and
 * subscribedChannels shows which channels are live. Callbacks append tags to events, so the
 * assertions can show which callbacks ran and with which status values.
 */
package br.com.mivolin.messenger

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import br.com.mivolin.messenger.auth.AuthRepository
import br.com.mivolin.messenger.core.network.*
import br.com.mivolin.messenger.stubs.StubServer
import java.util.concurrent.CopyOnWriteArrayList
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** connect e subscribeConversation só refazem a sessão/assinatura quando o alvo muda. */
@RunWith(RobolectricTestRunner::class)
class RealtimeClientTest {
    private val context: Context = ApplicationProvider.getApplicationContext()
    /**
     * Declared before client, so the base URL already points at the stub when RealtimeClient is
     * built.
     */
    private val stub = StubServer().start().also { ApiClient.baseUrl = it.url }
    private val client = RealtimeClient(context)
    /**
     * Callbacks may append from other threads while the test thread polls and reads the list.
     */
    private val events = CopyOnWriteArrayList<String>()
    private fun subscribed() = stub.realtime.subscribedChannels()

    @After fun stop() {
        client.disconnect()
        stub.shutdown()
    }

    @Test
    fun reconnectsOnlyForAnotherAgencyAndResubscribesOnlyForAnotherConversation() {
        val auth = AuthRepository(ApiClient.createAuthApi(context))
        // The realtime connection below is made after login and selection of agency 1.
        runBlocking { auth.login("ana@example.com", "senha123"); auth.selectAgency(1) }
        client.connect(1, { events += "inbox" }, { events += "A:$it" })
        awaitUntil { "inbox:1" in subscribed() && "A:true" in events }
        // Same agency as before, so these callbacks are never used; B never appears in events.
        client.connect(1, { events += "inbox-B" }, { events += "B:$it" })
        client.subscribeConversation(1, 501) { events += "conv" }
        awaitUntil { "conv:1.501" in subscribed() }
        client.subscribeConversation(1, 501) { events += "conv-B" }

        stub.receiveCustomerMessage(501, "Oi!")
        awaitUntil { events.containsAll(listOf("inbox", "conv")) }
        // Lets any late callback from the second calls appear before the exact list check.
        Thread.sleep(300)
        // Os callbacks da segunda chamada nunca rodam; a sessão e a assinatura são as primeiras.
        assertEquals(listOf("A:true", "conv", "inbox"), events.sorted())

        // A null conversation drops the current conversation channel and leaves the inbox channel
        // in place.
        client.subscribeConversation(1, null) { events += "none" }
        awaitUntil { "conv:1.501" !in subscribed() }
        runBlocking { auth.selectAgency(2) }
        client.connect(2, { events += "inbox-2" }, { events += "C:$it" })
        // Switching to agency 2 closes the first session, reported as A:false, and opens a new
        // one, reported as C:true, with only inbox:2 subscribed.
        awaitUntil { subscribed() == setOf("inbox:2") && "C:true" in events && "A:false" in events }
        assertEquals(listOf("A:false", "A:true", "C:true", "conv", "inbox"), events.sorted())
    }
}
