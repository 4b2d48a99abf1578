/*
 * Runs CopilotViewModel against a local mock server through the real API client, with no UI. The
 * chat endpoint answers 503 with a detail message after 300 ms. The AI settings endpoint answers a
 * non-JSON body with status 500, so both tests follow failure paths. The server is shut down after
 * each test.
 */
package br.com.mivolin.messenger

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import br.com.mivolin.messenger.auth.AuthState
import br.com.mivolin.messenger.copilot.*
import br.com.mivolin.messenger.core.network.ApiClient
import java.util.concurrent.TimeUnit
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Falhas do Copilot: chat que falha, envio repetido e configuração ilegível. */
@RunWith(RobolectricTestRunner::class)
class CopilotViewModelTest {
    private val context: Context = ApplicationProvider.getApplicationContext()
    private val server = mockServer { request ->
        when (request.path) {
            "/api/copilot/chat" -> jsonResponse("""{"detail":"IA indisponível."}""", 503).setBodyDelay(300, TimeUnit.MILLISECONDS)
            "/api/dashboard/ai-settings" -> jsonResponse("oops", 500)
            else -> null
        }
    }
    private val vm = CopilotViewModel(CopilotRepository(ApiClient.createCopilotApi(context)))
    private val state get() = vm.uiState.value

    @After fun stop() = server.shutdown()

    @Test
    fun aFailedAnswerKeepsTheQuestionDropsThePendingTurnAndIgnoresRepeats() {
        vm.sendMessage(" Quantos leads? ")
        vm.sendMessage("De novo")
        // The 300 ms delay keeps the first send in flight, so the second send is ignored. The list
        // holds the trimmed question plus an empty assistant turn waiting for the answer.
        assertEquals(listOf("user" to "Quantos leads?", "assistant" to ""), state.turns.map { it.role to it.content })
        awaitUntil { !state.sending }
        // On failure the empty assistant turn is dropped, the question stays, and the error is the
        // server's detail field.
        assertEquals(listOf("Quantos leads?"), state.turns.map { it.content })
        assertEquals("IA indisponível.", state.error)
        // Only one chat request reached the server.
        assertEquals(1, server.requestCount)
    }

    @Test
    fun unreadableAiSettingsTurnCopilotOff() {
        vm.onSessionChanged(AuthState(authenticated = true, effectiveAgencyId = 1))
        // enabled stays null until the settings response has been handled.
        awaitUntil { state.enabled != null }
        // A settings body that cannot be parsed turns Copilot off rather than leaving it unknown.
        assertEquals(false, state.enabled)
    }
}
