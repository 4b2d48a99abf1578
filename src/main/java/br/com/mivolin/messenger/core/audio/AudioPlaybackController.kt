package br.com.mivolin.messenger.core.audio

import android.content.Context
import android.media.MediaPlayer
import android.util.Log
import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.compositionLocalOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import br.com.mivolin.messenger.core.network.ApiClient
import java.io.File
import java.io.FileOutputStream
import java.security.MessageDigest
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.Request

private const val TAG = "AudioPlaybackController"

/**
 * CompositionLocal que provê um [AudioPlaybackController] compartilhado;
 * null por padrão.
 */
val LocalAudioPlaybackController = compositionLocalOf<AudioPlaybackController?> { null }

/**
 * Gerencia um único [MediaPlayer] dentro do app de mensagens, identificando as
 * bolhas de áudio pela própria URL de origem. Ao trocar o áudio, o anterior
 * é interrompido silenciosamente.
 *
 * O controller faz o download para o cacheDir do app e toca o arquivo local,
 * via [MediaPlayer.setDataSource] com a file path.
 */
class AudioPlaybackController(private val appContext: Context) {

    /**
     * Main dispatcher keeps Compose state writes and player calls on the main thread;
     * SupervisorJob keeps one failed load from cancelling the scope.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main)

    private var mediaPlayer: MediaPlayer? = null
    private var loadJob: Job? = null

    /** URL do áudio sendo tocado ou prestes a tocar; null quando idle. */
    var currentUrl: String? by mutableStateOf(null)
        private set

    /** True quando o áudio está de fato tocando. */
    var isPlaying: Boolean by mutableStateOf(false)
        private set

    /** True enquanto a URL está sendo baixada para o cache. */
    var isLoading: Boolean by mutableStateOf(false)
        private set

    /**
     * Inicia ou alterna (toggle) o áudio com a [url]. Trocar de URL parado
     * → toca nova; mesma URL durante reprodução → pause; pause + play → resume.
     */
    fun toggle(url: String) {
        // Blank URLs are ignored and the current state is kept.
        if (url.isBlank()) return

        if (currentUrl != url) {
            // Only one player exists at a time; the previous one is released before the new load
            // starts.
            stopAndReset()
            currentUrl = url
            isLoading = true

            loadJob = scope.launch {
                // Any network or IO exception becomes null and is handled as a failed download.
                val localFile = runCatching {
                    withContext(Dispatchers.IO) { downloadToCache(url) }
                }.getOrNull()

                // The download may finish after the user picked another audio or stopped; a stale
                // result is dropped so it cannot overwrite the newer state. A cancelled load is stale
                // too, even when the same URL was tapped again meanwhile.
                if (!isActive || currentUrl != url) return@launch  // já trocou antes do download voltar
                if (localFile == null || !localFile.exists()) {
                    Log.w(TAG, "Não foi possível baixar o áudio: $url")
                    isLoading = false
                    currentUrl = null
                    return@launch
                }

                try {
                    val player = MediaPlayer().apply {
                        setDataSource(localFile.absolutePath)
                        setOnPreparedListener {
                            isLoading = false
                            this@AudioPlaybackController.isPlaying = true
                            try { it.start() } catch (t: Throwable) {
                                Log.w(TAG, "Falha ao iniciar playback", t)
                                stopAndReset()
                            }
                        }
                        setOnCompletionListener {
                            this@AudioPlaybackController.isPlaying = false
                            currentUrl = null
                            isLoading = false
                            runCatching { it.release() }
                            // Only clears the field if it still holds this player, so a completion
                            // arriving late never drops a newer player.
                            if (mediaPlayer === it) mediaPlayer = null
                        }
                        setOnErrorListener { _, what, extra ->
                            Log.w(TAG, "MediaPlayer erro: what=$what extra=$extra")
                            stopAndReset()
                            // Returning true marks the error as handled, so MediaPlayer does not
                            // also call the completion listener.
                            true
                        }
                    }
                    // Stored before prepareAsync so stopAndReset can release a player that is
                    // still preparing.
                    mediaPlayer = player
                    player.prepareAsync()
                } catch (t: Throwable) {
                    Log.w(TAG, "Falha ao preparar o áudio", t)
                    isLoading = false
                    stopAndReset()
                }
            }
            return
        }

        // Mesma URL: alterna pause/resume.
        val player = mediaPlayer ?: run {
            // Same URL with no player means the download is still running; a second tap cancels it
            // and returns to idle.
            stopAndReset()
            return
        }
        try {
            if (player.isPlaying) {
                player.pause()
                isPlaying = false
            } else {
                player.start()
                isPlaying = true
            }
        } catch (t: Throwable) {
            Log.w(TAG, "Falha ao alternar play/pause", t)
            stopAndReset()
        }
    }

    /** Para o áudio corrente (se houver) e limpa o estado. */
    fun stopAndReset() {
        loadJob?.cancel()
        loadJob = null

        mediaPlayer?.let { player ->
            runCatching {
                if (player.isPlaying) player.stop()
            }
            runCatching { player.release() }
        }
        mediaPlayer = null

        isPlaying = false
        isLoading = false
        currentUrl = null
    }

    /** Libera o player; equivale a [stopAndReset]. */
    fun release() = stopAndReset()

    /**
     * Baixa a [url] para o cache do app (nome do arquivo = MD5 da URL) e
     * devolve o arquivo; null se a resposta falhar ou vier sem corpo.
     */
    private fun downloadToCache(url: String): File? {
        val cacheDir = File(appContext.cacheDir, "audio_messages").apply { mkdirs() }
        val digest = MessageDigest.getInstance("MD5").digest(url.toByteArray())
        // The 16 MD5 bytes become 32 hex characters, so the same URL always maps to the same cache
        // file.
        val hashedName = digest.joinToString("") { "%02x".format(it) }
        val target = File(cacheDir, hashedName)
        // Reuses a cached file only when it is non-empty; a zero-length file is downloaded again.
        if (target.exists() && target.length() > 0L) return target

        val client = ApiClient.okHttpClient(appContext)
        client.newCall(Request.Builder().url(url).get().build()).execute().use { resp ->
            if (!resp.isSuccessful) return null
            val body = resp.body ?: return null
            // The body goes to a partial file of its own that becomes the cached one only once
            // complete, so a download cut short is never reused.
            val partial = File.createTempFile(hashedName, ".part", cacheDir)
            FileOutputStream(partial).use { out ->
                body.byteStream().copyTo(out)
            }
            partial.renameTo(target)
        }
        return target
    }

}
