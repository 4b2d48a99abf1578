package br.com.mivolin.messenger

import android.Manifest
import android.app.Activity
import android.app.Notification
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.provider.MediaStore
import androidx.activity.ComponentActivity
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.printToString
import androidx.test.core.app.ApplicationProvider
import androidx.test.platform.app.InstrumentationRegistry
import br.com.mivolin.messenger.core.network.ApiClient
import br.com.mivolin.messenger.stubs.StubServer
import java.io.File
import kotlinx.coroutines.runBlocking
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import org.junit.rules.RuleChain
import org.junit.rules.TestRule
import org.junit.rules.TestWatcher
import org.junit.runner.Description
import org.robolectric.Shadows.shadowOf

/** Resposta JSON com o status dado. */
fun jsonResponse(body: String, code: Int = 200): MockResponse =
    MockResponse().setResponseCode(code).setHeader("Content-Type", "application/json").setBody(body)

/** Um MockWebServer que responde por [route] (null = 404) e para onde o ApiClient aponta. */
fun mockServer(route: (RecordedRequest) -> MockResponse?): MockWebServer = MockWebServer().apply {
    dispatcher = object : Dispatcher() {
        override fun dispatch(request: RecordedRequest) = route(request) ?: MockResponse().setResponseCode(404)
    }
    start()
    ApiClient.baseUrl = url("/").toString()
}

/** Roda o looper principal (onde roda o viewModelScope) até [done] valer. */
fun awaitUntil(timeoutMs: Long = 10_000, done: () -> Boolean) {
    val end = System.currentTimeMillis() + timeoutMs
    while (true) {
        shadowOf(Looper.getMainLooper()).idle()
        if (done()) return
        check(System.currentTimeMillis() < end) { "Condição não atingida em $timeoutMs ms." }
        Thread.sleep(10)
    }
}

/** Tela de celular comum: a padrão do Robolectric (320x470 dp) corta a tela de login. */
const val PHONE = "w411dp-h891dp"

/**
 * Só a altura: com largura e altura dadas, um campo de texto num diálogo nunca deixa o Compose
 * ocioso sob o Robolectric (issue 8460 do Robolectric); o diálogo de etapa tem um.
 */
const val DIALOG_SAFE_PHONE = "h891dp"

/** Conta com que [StubAppRule] entra antes de a activity abrir; email "" = sem sessão. */
@Retention(AnnotationRetention.RUNTIME)
@Target(AnnotationTarget.FUNCTION)
annotation class Session(val email: String = "ana@example.com", val agencyId: Int = 1)

/**
 * Um stand-in (stubs/StubServer) novo a cada teste, com o app apontado para ele e a sessão de
 * [Session] (por omissão ana@example.com na agência 1). Vai por fora da regra que abre a activity.
 */
class StubAppRule : TestWatcher() {
    lateinit var stub: StubServer
    val app: MivoLinMessengerApp get() = ApplicationProvider.getApplicationContext()

    override fun starting(description: Description) {
        val session = description.getAnnotation(Session::class.java) ?: Session()
        stub = StubServer().start()
        ApiClient.baseUrl = stub.url
        // Permissão de notificação já dada: o app não abre o pedido do sistema ao iniciar.
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        // O Robolectric já criou o Application: refaz os repositórios, agora sobre o stand-in.
        app.onCreate()
        if (session.email.isNotEmpty()) runBlocking {
            app.authRepository.login(session.email, "senha123").getOrThrow()
            if (session.agencyId > 0) app.authRepository.selectAgency(session.agencyId).getOrThrow()
        }
    }

    override fun finished(description: Description) {
        app.realtimeClient.disconnect()
        stub.shutdown()
    }
}

/** O stand-in por fora, a activity por dentro. */
fun appRules(stubApp: StubAppRule, compose: TestRule): RuleChain = RuleChain.outerRule(stubApp).around(compose)

/** Espera (até 15 s) um nó com [text] na tela. */
fun ComposeTestRule.awaitText(text: String, substring: Boolean = false) = try {
    waitUntil(15_000) { onAllNodesWithText(text, substring).fetchSemanticsNodes().isNotEmpty() }
} catch (e: Throwable) {
    onAllNodes(androidx.compose.ui.test.isRoot()).let { r -> repeat(r.fetchSemanticsNodes().size) { println(r[it].printToString()) } }
    throw e
}

/** Espera (até 15 s) que nenhum nó com [text] esteja na tela. */
fun ComposeTestRule.awaitNoText(text: String, substring: Boolean = false) =
    waitUntil(15_000) { onAllNodesWithText(text, substring).fetchSemanticsNodes().isEmpty() }

/** Espera (até 15 s) uma condição sobre o app ou o stand-in, com a UI ociosa. */
fun ComposeTestRule.awaitThat(condition: () -> Boolean) = waitUntil(15_000, condition)

/** Toque na notificação: o intent dela chega à activity em execução (CLEAR_TOP | SINGLE_TOP). */
fun MainActivity.tap(notification: Notification) {
    val launchIntent = intent
    InstrumentationRegistry.getInstrumentation().callActivityOnNewIntent(this, shadowOf(notification.contentIntent).savedIntent)
    // O ActivityScenario reconhece a activity pelo intent de partida; onNewIntent o trocou.
    intent = launchIntent
}

/** [bytes] bytes quaisquer: o conteúdo de um arquivo do aparelho. */
fun someBytes(bytes: Int) = ByteArray(bytes) { it.toByte() }

/** O seletor do sistema (galeria, documentos) devolve um arquivo [name] de [bytes] bytes do aparelho. */
fun ComponentActivity.answerPicker(name: String, bytes: Int) {
    val file = File(filesDir, "phone/$name").apply { parentFile!!.mkdirs(); writeBytes(someBytes(bytes)) }
    val request = shadowOf(this).nextStartedActivityForResult?.intent ?: error("nenhum seletor aberto")
    shadowOf(this).receiveResult(request, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file)))
}

/** A câmera grava [bytes] bytes no Uri de EXTRA_OUTPUT do pedido aberto e devolve RESULT_OK. */
fun ComponentActivity.answerCamera(bytes: Int) {
    val request = shadowOf(this).nextStartedActivityForResult?.intent ?: error("câmera não aberta")
    val output = request.getParcelableExtra(MediaStore.EXTRA_OUTPUT, Uri::class.java) ?: error("pedido sem EXTRA_OUTPUT")
    contentResolver.openOutputStream(output)!!.use { it.write(someBytes(bytes)) }
    shadowOf(this).receiveResult(request, Activity.RESULT_OK, null)
}

/** O microfone: [bytes] bytes no arquivo da gravação em curso (o MediaRecorder do Robolectric não grava). */
fun MainActivity.speakIntoMic(bytes: Int) {
    val recording = messengerViewModel.uiState.value.recordingUri ?: error("nada sendo gravado")
    File(recording.path!!).writeBytes(someBytes(bytes))
}
