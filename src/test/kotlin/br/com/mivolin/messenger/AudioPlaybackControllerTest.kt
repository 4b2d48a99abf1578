/*
 * Drives AudioPlaybackController against a mock server that serves a 4096-byte file slowly. It
 * checks that a cancelled download does not block replay and that a truncated download is fetched
 * again rather than reused.
 */
package br.com.mivolin.messenger

import androidx.test.core.app.ApplicationProvider
import br.com.mivolin.messenger.core.audio.AudioPlaybackController
import java.util.concurrent.TimeUnit
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.SocketPolicy
import okio.Buffer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowMediaPlayer

/** Job 8: o áudio de uma mensagem é baixado para o cache e tocado. */
@RunWith(RobolectricTestRunner::class)
class AudioPlaybackControllerTest {
    private var cutShort = false
    private val server = mockServer { request ->
        MockResponse().setBody(Buffer().write(someBytes(4096))).setBodyDelay(300, TimeUnit.MILLISECONDS).apply {
            // cutShort is read on each request, so a test can switch between a dropped body and a
            // complete one.
            if (cutShort) socketPolicy = SocketPolicy.DISCONNECT_DURING_RESPONSE_BODY
        }.takeIf { request.path == "/audio/1.m4a" }
    }
    private val url = server.url("/audio/1.m4a").toString()
    private val player = AudioPlaybackController(ApplicationProvider.getApplicationContext())

    init {
        // Every source reports a 3000 ms duration and no preparation delay, so the shadow player
        // can prepare and start.
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(3_000, 0) }
    }

    @After fun stop() = server.shutdown()

    @Test
    fun tappingAgainAfterCancellingADownloadPlaysTheAudio() {
        player.toggle(url)
        awaitUntil { true } // o download começa
        player.toggle(url) // e é cancelado
        player.toggle(url)
        awaitUntil { player.isPlaying }
        Thread.sleep(500) // o download cancelado também volta
        awaitUntil { true }
        // The late return of the cancelled download must not change which URL is playing.
        assertEquals(url, player.currentUrl)
    }

    @Test
    fun aDownloadCutShortIsNotReusedFromTheCache() {
        cutShort = true
        player.toggle(url)
        awaitUntil { !player.isLoading }
        assertNull(player.currentUrl)
        cutShort = false
        player.toggle(url)
        awaitUntil { player.isPlaying }
        // Two requests show that the cut-short file was downloaded again rather than read from the
        // cache.
        assertEquals(2, server.requestCount)
    }
}
