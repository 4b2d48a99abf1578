/*
 * Tests when PushCoordinator sends the saved push token to a mock HTTP server. The server records
 * every request, so the tests read them back in arrival order through nextBody and count them
 * through requestCount. A token only reaches the register endpoint when notification permission is
 * granted and push is not opted out, and only once for each token and agency pair. The second test
 * sets failRegister so the register path answers 503. It then checks that the error reaches the
 * caller and that the same token is sent on the next call.
 */
package br.com.mivolin.messenger

import android.Manifest
import android.app.Application
import androidx.test.core.app.ApplicationProvider
import br.com.mivolin.messenger.core.network.ApiClient
import br.com.mivolin.messenger.core.network.ApiException
import br.com.mivolin.messenger.push.*
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.runBlocking
import okhttp3.mockwebserver.MockWebServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Quando o token é (ou não) registrado no servidor. */
@RunWith(RobolectricTestRunner::class)
class PushCoordinatorTest {
    private val app: Application = ApplicationProvider.getApplicationContext()
    /**
     * While true, only the register path answers 503 with a detail message; unregister and other
     * push paths still answer ok.
     */
    private var failRegister = false
    private val server: MockWebServer = mockServer { request ->
        when {
            // This case must come before the generic prefix case below, or a failing register
            // would match the prefix first and get the ok answer.
            request.path == "/api/mobile/push/register" && failRegister -> jsonResponse("""{"detail":"FCM fora"}""", 503)
            request.path!!.startsWith("/api/mobile/push/") -> jsonResponse("""{"ok":true}""")
            else -> null
        }
    }
    private val coordinator = PushCoordinator(app, PushRepository(ApiClient.createPushApi(app)))

    @After fun stop() = server.shutdown()

    /**
     * Formats the next recorded request as "path agencyHeader body", waiting at most one second;
     * if no request arrived, the !! throws instead of returning text.
     */
    private fun nextBody(): String = server.takeRequest(1, TimeUnit.SECONDS)!!.let { "${it.path} ${it.getHeader("X-Agency-Id")} ${it.body.readUtf8()}" }

    @Test
    fun registersOnlyWithPermissionWithoutOptOutAndOncePerTokenAndAgency() = runBlocking {
        // The padded value is later expected in the body as tok-1, and saving "tok-1" again counts
        // as the same token.
        coordinator.savePendingToken("  tok-1 ")
        coordinator.registerCurrentToken(1, "Pixel") // sem permissão de notificação (API 35)
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        coordinator.setPushOptOut(true)
        coordinator.registerCurrentToken(1, "Pixel")
        // Neither call reached the server: the first lacked the permission and the second was
        // blocked by the opt-out.
        assertEquals(0, server.requestCount)

        coordinator.setPushOptOut(false)
        coordinator.registerCurrentToken(1, "Pixel")
        // O mesmo token entregue de novo (onNewToken) para a mesma agência não vai ao servidor.
        coordinator.savePendingToken("tok-1")
        coordinator.registerCurrentToken(1, "Pixel")
        val first = nextBody()
        assertTrue(first, first.startsWith("/api/mobile/push/register 1 ") && "\"token\":\"tok-1\"" in first)
        // The repeated token for agency 1 made no second request, so the count stays at one.
        assertEquals(1, server.requestCount)
        // A new agency with the same token counts as a new pair and is registered again.
        coordinator.registerCurrentToken(2, "Pixel")
        assertTrue(nextBody().startsWith("/api/mobile/push/register 2 "))

        coordinator.unregisterCurrentToken()
        assertTrue(nextBody().let { it.startsWith("/api/mobile/push/unregister") && "tok-1" in it })
    }

    @Test
    fun aFailedRegistrationKeepsThePendingTokenForTheNextTry() = runBlocking {
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        coordinator.savePendingToken("tok-2")
        failRegister = true
        try {
            coordinator.registerCurrentToken(1, "Pixel")
            fail("a falha do servidor deve escapar")
        } catch (e: ApiException) {
            assertEquals("FCM fora", e.message)
        }
        failRegister = false
        coordinator.registerCurrentToken(1, "Pixel")
        // The first recorded request is the failed 503 attempt; the retry carrying tok-2 is the
        // second.
        nextBody()
        assertTrue("tok-2" in nextBody())
    }
}
