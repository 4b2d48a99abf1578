/*
 * Records microphone audio to an AAC file in the app cache, keeping the active MediaRecorder and
 * its output file between calls. start() discards any earlier recording first, finish() stops and
 * keeps the file, and release() stops and deletes it; failures yield null and leave no recorder
 * behind. beginAudioRecording starts only when the microphone permission is already granted.
 */
package br.com.mivolin.messenger.messenger

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.media.MediaRecorder
import android.net.Uri
import android.os.Build
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.core.content.ContextCompat
import java.io.File

/**
 * Grava áudio M4A (AAC) num arquivo do cache. start() devolve o URI do arquivo, finish() encerra
 * e devolve o mesmo URI, release() descarta a gravação; null quando algo falha.
 */
class AudioRecorder(private val context: Context) {
    private var recorder: MediaRecorder? = null
    private var file: File? = null

    fun start(): Uri? {
        // Clearing first means a second start() never leaks the previous MediaRecorder or leaves
        // its half-written file in the cache.
        release()
        return runCatching {
            val out = File(context.cacheDir, "audio_${System.currentTimeMillis()}.m4a")
            val r = if (Build.VERSION.SDK_INT >= 31) MediaRecorder(context) else @Suppress("DEPRECATION") MediaRecorder()
            recorder = r
            file = out
            // MediaRecorder needs this order: source before output format, format before encoder
            // and file, all of them before prepare() and start(); another order throws
            // IllegalStateException.
            r.setAudioSource(MediaRecorder.AudioSource.MIC)
            r.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4)
            r.setAudioEncoder(MediaRecorder.AudioEncoder.AAC)
            r.setOutputFile(out.absolutePath)
            r.prepare()
            r.start()
            Uri.fromFile(out)
        }.getOrElse {
            release()
            null
        }
    }

    fun finish(): Uri? {
        val r = recorder ?: return null
        val out = file
        // stop() throws when no valid audio was captured, such as a very short recording; that
        // counts as failure and the file is deleted below.
        val stopped = runCatching { r.stop() }.isSuccess
        runCatching { r.release() }
        // Clearing the fields before returning keeps a later release() from deleting the file this
        // call hands back.
        recorder = null
        file = null
        if (!stopped || out == null) {
            out?.delete()
            return null
        }
        return Uri.fromFile(out)
    }

    fun release() {
        recorder?.let { r ->
            runCatching { r.stop() }
            runCatching { r.release() }
        }
        recorder = null
        file?.delete()
        file = null
    }
}

/** Com a permissão de microfone, começa a gravar; sem ela, só pede a permissão. */
fun beginAudioRecording(
    context: Context,
    recordAudioPermLauncher: ManagedActivityResultLauncher<String, Boolean>,
    onStartAudioRecording: (Uri) -> Unit,
    audioRecorder: AudioRecorder,
) {
    if (ContextCompat.checkSelfPermission(context, Manifest.permission.RECORD_AUDIO) ==
        PackageManager.PERMISSION_GRANTED
    ) {
        val uri = audioRecorder.start()
        if (uri != null) onStartAudioRecording(uri) else audioRecorder.release()
    } else {
        recordAudioPermLauncher.launch(Manifest.permission.RECORD_AUDIO)
    }
}
