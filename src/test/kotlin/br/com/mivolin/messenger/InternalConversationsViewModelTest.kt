/*
 * Tests InternalConversationsViewModel for department channels against a mock server that answers
 * by path. The server returns messages newest first, and the view model must show them oldest
 * first. It must also fetch older pages with before_id, merge refreshed pages without duplicates
 * and post a read marker. A page that arrives after the user moved to another conversation must be
 * dropped. newest is a var so a test can change what channel 1's latest page returns.
 */
package br.com.mivolin.messenger

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import br.com.mivolin.messenger.core.network.ApiClient
import br.com.mivolin.messenger.internal.*
import java.util.concurrent.TimeUnit
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Ordem, paginação e respostas atrasadas das conversas internas (grupos). */
@RunWith(RobolectricTestRunner::class)
class InternalConversationsViewModelTest {
    private val context: Context = ApplicationProvider.getApplicationContext()
    private var newest = """[{"id":12},{"id":11}]"""
    private val base = "/api/dashboard/department-channels"
    private val server = mockServer { request ->
        val path = request.path!!
        when {
            path == base -> jsonResponse("""[{"id":1,"unread_count":3},{"id":2,"unread_count":1}]""")
            // This must be checked before the general messages route below, which also matches
            // this path. 11 is the oldest id shown after the first load.
            path.startsWith("$base/1/messages?limit=50&before_id=11") -> jsonResponse("""[{"id":10},{"id":9}]""")
            path.startsWith("$base/1/messages") -> jsonResponse(newest)
            path.startsWith("$base/2/messages") ->
                jsonResponse("""[{"id":31,"body":"atrasada"}]""").setBodyDelay(600, TimeUnit.MILLISECONDS)
            path.endsWith("/read") -> jsonResponse("""{"ok":true}""")
            else -> null
        }
    }
    private val vm = InternalConversationsViewModel(
        InternalRepository(InternalConversationKind.Department(ApiClient.createDepartmentChannelsApi(context))),
    )
    private val state get() = vm.uiState.value

    @After fun stop() = server.shutdown()

    @Test
    fun messagesShowOldestFirstOlderPagesStayAboveAndReadingClearsTheBadge() {
        vm.refreshList()
        awaitUntil { state.conversations.size == 2 }
        vm.selectConversation(1)
        awaitUntil { state.conversations.first().unreadCount == 0 }
        // The server's [12, 11] is shown reversed, oldest first.
        assertEquals(listOf(11, 12), state.messages.map { it.id })
        // The read marker carries the newest id of the page, 12.
        assertEquals("""{"message_id":12}""", server.recordedBodyOf("$base/1/read"))

        vm.loadMoreMessages()
        // The older page [10, 9] goes above, giving 9, 10, 11, 12.
        awaitUntil { state.messages.size == 4 }
        newest = """[{"id":13},{"id":12},{"id":11}]"""
        vm.refreshMessages()
        // The refresh returns 13, 12, 11, and only 13 is new, so five messages result, not seven.
        awaitUntil { state.messages.size == 5 }
        assertEquals(listOf(9, 10, 11, 12, 13), state.messages.map { it.id })
        // Only the opened conversation's badge is cleared; conversation 2 keeps its count of 1.
        assertEquals(1, state.conversations[1].unreadCount)
    }

    @Test
    fun aLatePageOfAConversationLeftBehindIsDropped() {
        vm.selectConversation(2)
        vm.selectConversation(1)
        awaitUntil { state.messages.isNotEmpty() }
        // 900 ms outlasts the 600 ms delay, so channel 2's late page has arrived before the
        // asserts.
        Thread.sleep(900)
        awaitUntil { true }
        assertEquals(1, state.selectedConversationId)
        assertEquals(listOf(11, 12), state.messages.map { it.id })
    }

    @Test
    fun aTicketNeedsASubject() {
        vm.openNewTicketForm()
        vm.updateNewTicketSubject("   ")
        vm.createSupportTicket()
        assertEquals("Informe o assunto.", state.newTicketError)
        // A blank subject is refused before any request, with the error shown in the form.
        assertEquals(0, server.requestCount)
    }

    /**
     * Reads recorded requests in arrival order, waiting at most 1 s for each, and returns the body
     * of the first one whose path matches. takeRequest removes requests from the queue, so a
     * second call for the same path will not find it again.
     */
    private fun okhttp3.mockwebserver.MockWebServer.recordedBodyOf(path: String): String? {
        repeat(requestCount) {
            val request = takeRequest(1, TimeUnit.SECONDS) ?: return null
            if (request.path == path) return request.body.readUtf8()
        }
        return null
    }
}
