/*
 * Tests MessengerViewModel with a real repository and API client against a mock server, focusing
 * on responses that arrive after the user has moved on. Some routes answer 600 ms late, so a test
 * can switch lead, agency or staged media while the old request is still in flight. It then checks
 * that the late answer is dropped. Every POST is logged as its path and body. inbox, lead2Text and
 * failSend are vars so a test can change replies midway.
 */
package br.com.mivolin.messenger

import android.content.Context
import android.net.Uri
import androidx.test.core.app.ApplicationProvider
import br.com.mivolin.messenger.auth.AuthState
import br.com.mivolin.messenger.core.network.ApiClient
import br.com.mivolin.messenger.messenger.*
import br.com.mivolin.messenger.push.PushRepository
import java.io.File
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.TimeUnit
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Respostas que chegam depois de o usuário trocar de conversa, de agência ou de lead. */
@RunWith(RobolectricTestRunner::class)
class MessengerViewModelTest {
    private val context: Context = ApplicationProvider.getApplicationContext()
    private var failSend = false
    private var inbox = """[{"id":1},{"id":2}]"""
    private var lead2Text = "do lead 2"
    /**
     * Written from the mock server's threads and read by the test thread; CopyOnWriteArrayList
     * allows both.
     */
    private val posted = CopyOnWriteArrayList<String>()
    private val server = mockServer { request ->
        val path = request.path!!
        // Each POST is logged as path, a space, then body, before routing.
        if (request.method == "POST") posted += "$path ${request.body.readUtf8()}"
        when {
            // Checked before the plain send route, so failSend turns the same path into a 422 with
            // a detail.
            path == "/api/messenger/leads/2/messages" && failSend -> jsonResponse("""{"detail":"Número bloqueado."}""", 422)
            path == "/api/messenger/leads/2/messages" -> jsonResponse("""{"ok":true}""")
            path == "/api/messenger/leads/2/media" -> jsonResponse("{}").setBodyDelay(600, TimeUnit.MILLISECONDS)
            path == "/api/messenger/inbox" -> jsonResponse(inbox)
            // Lead 1's conversation answers 600 ms late; it is the page the tests leave behind.
            path.startsWith("/api/messenger/leads/1/messages") ->
                jsonResponse("""{"messages":[{"id":11,"direction":"inbound","text":"do lead 1"}]}""")
                    .setBodyDelay(600, TimeUnit.MILLISECONDS)
            path.startsWith("/api/messenger/leads/2/messages") ->
                jsonResponse("""{"messages":[{"id":21,"direction":"inbound","text":"$lead2Text"}]}""")
            path == "/api/messenger/leads/1/iq-suggestions" ->
                jsonResponse("""{"suggestions":["Bom dia!"]}""").setBodyDelay(600, TimeUnit.MILLISECONDS)
            // read-state answers with a seen map that gives lead 2 the id 21.
            path == "/api/messenger/read-state" -> jsonResponse("""{"seen_map":{"2":21}}""")
            path == "/api/mobile/push/status" -> jsonResponse("{}")
            else -> null
        }
    }
    private val vm = MessengerViewModel(
        MessengerRepository(ApiClient.createMessengerApi(context), context),
        PushRepository(ApiClient.createPushApi(context)),
    )
    private val state get() = vm.uiState.value

    @After fun stop() = server.shutdown()

    /** Espera as respostas atrasadas (600 ms) chegarem e serem tratadas. */
    private fun settle() {
        // 900 ms is longer than the 600 ms delays, so late responses have come in before the test
        // asserts.
        Thread.sleep(900)
        awaitUntil { true }
    }

    @Test
    fun aLateConversationPageOfALeadLeftBehindIsDropped() {
        vm.selectLead(1)
        vm.selectLead(2)
        // Lead 2 answers at once while lead 1's page is still pending.
        awaitUntil { state.messages.map { it.text } == listOf("do lead 2") }
        settle()
        assertEquals(2, state.selectedLeadId)
        assertEquals(listOf("do lead 2"), state.messages.map { it.text })
        // Só a conversa aberta é marcada lida, com o maior inbound dela.
        assertEquals(listOf("""/api/messenger/read-state {"lead_id":2,"last_seen_inbound_id":21}"""), posted)
    }

    @Test
    fun aFailedTextStaysAsAFailedBubbleAndRetrySendsItAgain() {
        vm.selectLead(2)
        awaitUntil { state.messages.isNotEmpty() }
        failSend = true
        // The text is sent trimmed, as the posted body checked below shows.
        vm.sendText(" Olá ")
        awaitUntil { state.messages.any { it.deliveryStatus == "failed" } }
        // The error shown is the detail of the 422.
        assertEquals("Número bloqueado.", state.errorMessage)
        // Uma recarga da conversa (realtime, atualizar a caixa) mantém a bolha que falhou.
        lead2Text = "nova do lead 2"
        vm.refreshInbox()
        awaitUntil { state.messages.first().text == "nova do lead 2" }
        // After the refresh, the server message comes first and the failed local bubble is kept
        // after it.
        assertEquals(listOf(null, "failed"), state.messages.map { it.deliveryStatus })
        failSend = false
        // Retry is addressed by the bubble's localId.
        vm.retryFailedMessage(state.messages.last().localId!!)
        // Success removes the local bubble, leaving only the server's message.
        awaitUntil { state.messages.size == 1 && state.messages.none { it.localId != null } }
        // Two identical posts are expected: the failed first try and the retry, both with the
        // trimmed text.
        assertEquals(2, posted.count { it == """/api/messenger/leads/2/messages {"text":"Olá"}""" })
    }

    @Test
    fun discardingNewlyStagedMediaLeavesTheUploadAlreadyQueuedRunning() {
        vm.selectLead(2)
        awaitUntil { state.messages.isNotEmpty() }
        val photo = Uri.fromFile(File(context.filesDir, "a.jpg").apply { writeBytes(someBytes(64)) })
        vm.stageMedia(StagedMedia(photo, StagedMediaKind.IMAGE, "a.jpg", "image/jpeg"))
        // The media upload answers 600 ms late, so it is still running when the second file is
        // staged and cleared.
        vm.sendStagedMedia("")
        vm.stageMedia(StagedMedia(photo, StagedMediaKind.IMAGE, "b.jpg", "image/jpeg"))
        vm.clearStagedMedia()
        awaitUntil { state.messages.none { it.localId != null } }
        // Exactly one upload reached the server. Clearing the staged b.jpg neither cancelled a.jpg
        // nor sent b.jpg.
        assertEquals(1, posted.count { it.startsWith("/api/messenger/leads/2/media ") })
    }

    @Test
    fun lateIqSuggestionsOfALeadLeftBehindAreDropped() {
        vm.selectLead(1)
        // IQ suggestions for lead 1 are requested and answer 600 ms late.
        vm.openIqReplyPanel()
        vm.selectLead(2)
        settle()
        // The late suggestions for lead 1 do not show while lead 2 is open.
        assertEquals(emptyList<String>(), state.iqReplySuggestions)
    }

    @Test
    fun sessionRefreshKeepsTheOpenConversationAndAnotherAgencyResetsIt() {
        val session = AuthState(authenticated = true, effectiveAgencyId = 1)
        vm.onSessionChanged(session)
        awaitUntil { state.leads.size == 2 }
        vm.selectLead(2)
        awaitUntil { state.messages.isNotEmpty() }
        // A copy with the same agency counts as the same session; the asserts run synchronously
        // and find the selection and loaded messages unchanged.
        vm.onSessionChanged(session.copy())
        assertEquals(2, state.selectedLeadId)
        assertEquals(1, state.messages.size)

        // O lead que sai da caixa de entrada deixa de estar selecionado.
        inbox = """[{"id":1}]"""
        vm.refreshInbox()
        awaitUntil { state.leads.size == 1 }
        // Lead 2 is gone from the refreshed inbox, so it is no longer selected.
        assertNull(state.selectedLeadId)

        vm.selectLead(1)
        // Lead 1's page is still pending when the agency changes to 2.
        vm.onSessionChanged(session.copy(effectiveAgencyId = 2))
        assertEquals(2, state.currentAgencyId)
        // Changing agency clears the selection at once.
        assertNull(state.selectedLeadId)
        settle()
        // The late lead 1 page does not fill the conversation of the new agency.
        assertEquals(emptyList<ConversationMessage>(), state.messages)
    }

    @Test
    fun mediaOverTheLimitIsRefusedAndMediaOfUnknownSizeIsStaged() {
        val uri = Uri.parse("content://fotos/1")
        // 6 MiB is over the 5 MiB image limit, so nothing is staged and the error reads 6,0 MB.
        vm.stageMedia(StagedMedia(uri, StagedMediaKind.IMAGE, "a.jpg", "image/jpeg", sizeBytes = 6L * 1024 * 1024))
        assertNull(state.stagedMedia)
        assertEquals("Arquivo muito grande (6,0 MB). O limite para imagens é 5,0 MB.", state.mediaError)
        // No sizeBytes is given, so the size is unknown; the file is staged anyway and the
        // previous error is cleared.
        val unknownSize = StagedMedia(uri, StagedMediaKind.IMAGE, "b.jpg", "image/jpeg")
        vm.stageMedia(unknownSize)
        assertEquals(unknownSize, state.stagedMedia)
        assertNull(state.mediaError)
    }
}
