/*
 * Runs real repositories against a mock server to check how HTTP failures become Result.failure
 * values that carry an ApiException message. The first test covers which message is chosen: the
 * JSON detail, else the raw body, else a generic text. The second covers an empty 204 body, a
 * refusal made before any request, and connection errors once the server is gone.
 */
package br.com.mivolin.messenger

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import br.com.mivolin.messenger.auth.AuthRepository
import br.com.mivolin.messenger.core.network.*
import br.com.mivolin.messenger.internal.InternalConversationKind
import br.com.mivolin.messenger.internal.InternalRepository
import br.com.mivolin.messenger.messenger.MessengerRepository
import java.io.IOException
import kotlinx.coroutines.runBlocking
import okhttp3.mockwebserver.MockResponse
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Falhas do servidor viram Result.failure com a mensagem humana, nos repositórios. */
@RunWith(RobolectricTestRunner::class)
class ApiErrorMappingTest {
    private val context: Context = ApplicationProvider.getApplicationContext()

    /**
     * Casting the failure to ApiException makes the test fail on a success or on any other
     * exception type, instead of yielding null.
     */
    private fun Result<*>.apiMessage(): String? = (exceptionOrNull() as ApiException).message

    @Test
    fun errorStatusesCarryTheDetailOrTheRawBodyOrAGenericMessage() = runBlocking {
        val server = mockServer { request ->
            when (request.path) {
                "/api/messenger/inbox" -> jsonResponse("""{"detail":"Sessão expirada.","code":1}""", 401)
                "/api/dashboard/department-channels" -> jsonResponse("""{"detail":"  ","error":"x"}""", 500)
                "/api/dashboard/support-channels" -> MockResponse().setResponseCode(502).setBody("Bad Gateway")
                "/api/auth/login" -> MockResponse().setResponseCode(500)
                else -> null
            }
        }
        val messenger = MessengerRepository(ApiClient.createMessengerApi(context), context)
        val groups = InternalRepository(InternalConversationKind.Department(ApiClient.createDepartmentChannelsApi(context)))
        val support = InternalRepository(InternalConversationKind.Support(ApiClient.createSupportChannelsApi(context)))
        val auth = AuthRepository(ApiClient.createAuthApi(context))

        assertEquals("Sessão expirada.", messenger.fetchInboxLeads().apiMessage())
        // A blank detail is not used, so the whole raw JSON body becomes the message.
        assertEquals("""{"detail":"  ","error":"x"}""", groups.fetchConversations().apiMessage())
        assertEquals("Bad Gateway", support.fetchConversations().apiMessage())
        // A response with no body at all falls back to the generic text.
        assertEquals("Falha na comunicacao com o servidor.", auth.login("a@b.c", "x").apiMessage())
        server.shutdown()
    }

    @Test
    fun emptySuccessBodiesAndTransportErrorsAreFailuresNotThrows() = runBlocking {
        val server = mockServer { request ->
            if (request.path == "/api/auth/me") MockResponse().setResponseCode(204) else null
        }
        val auth = AuthRepository(ApiClient.createAuthApi(context))
        val messenger = MessengerRepository(ApiClient.createMessengerApi(context), context)
        val groups = InternalRepository(InternalConversationKind.Department(ApiClient.createDepartmentChannelsApi(context)))
        // A 204 on an endpoint that expects a body counts as a failure, not as a null success.
        assertEquals("Resposta vazia do servidor.", auth.me().apiMessage())
        // Só o Suporte abre chamados: o Departamento falha sem ir à rede.
        assertEquals("Ação disponível apenas para Suporte.", groups.createSupportTicket("Ajuda", null).apiMessage())
        // Only the /api/auth/me call reached the server, which shows the Department ticket request
        // never used the network.
        assertEquals(1, server.requestCount)
        server.shutdown()
        // With the server shut down, the connection error comes back inside the Result as an
        // IOException instead of being thrown.
        assertTrue(messenger.fetchInboxLeads().exceptionOrNull() is IOException)
        assertTrue(groups.sendText(1, "oi").exceptionOrNull() is IOException)
    }
}
