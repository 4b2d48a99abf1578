/*
 * Runs MainActivity end to end against the stub app for three user jobs: settings with the push
 * switch, a Firebase push that becomes a notification, and the update notice. StubAppRule provides
 * the app and the stub server, and appRules combines it with the Compose rule. Each test drives
 * the UI through visible texts and then checks the server state directly, such as registered
 * devices and sent pushes. Waits use awaitText and awaitThat, because the server calls run
 * asynchronously after each click.
 */
package br.com.mivolin.messenger

import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performSemanticsAction
import br.com.mivolin.messenger.push.MivoLinFirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** Jobs 13, 18 e 19: ajustes, push e aviso de atualização (Ana, agência 1). */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = PHONE)
class SettingsPushAndUpdateJobsTest {
    private val stubApp = StubAppRule()
    private val compose = createAndroidComposeRule<MainActivity>()
    @get:Rule val rules = appRules(stubApp, compose)
    /**
     * A getter, so each check reads the stub's current device list and not a snapshot.
     */
    private val devices get() = stubApp.stub.state.devices

    /** Job 13: empresa e conta, push liga (registra) e desliga (desregistra), teste de push, sair. */
    @Test
    fun settingsTogglePushTestItAndLogOut() {
        compose.awaitText("Mariana Costa")
        // Only saves the token; it reaches the server when the switch below turns push on.
        stubApp.app.pushCoordinator.savePendingToken("tok-13") // onNewToken
        compose.onNodeWithText("Ajustes").performClick()
        compose.awaitText("Nenhum dispositivo ativo")
        compose.onNodeWithText("Imobiliária Horizonte").assertExists()
        compose.onNodeWithText("Ana Souza").assertExists()

        // onNode expects a single toggleable node here, so a second switch on the screen would
        // make this click fail.
        compose.onNode(isToggleable()).performClick()
        // Turning the switch on registered the saved token for agency 1 in the stub.
        compose.awaitThat { devices.any { it.token == "tok-13" && it.agencyId == 1 } }
        compose.awaitText("Dispositivos ativos: 1 neste usuário, 1 no total.")
        compose.onNodeWithText("Testar push").performClick()
        // Testar push asks the server to send one push, which the stub records in sentPushes.
        compose.awaitThat { stubApp.stub.sentPushes.size == 1 }
        compose.awaitText("Teste disparado para 1 device(s).")

        // Turning the same switch off unregisters the token, so the stub's device list becomes
        // empty.
        compose.onNode(isToggleable()).performClick()
        compose.awaitThat { devices.isEmpty() }
        compose.awaitText("Nenhum dispositivo ativo")
        // O snackbar de status fica por cima do botão Sair: aciona o clique do próprio botão.
        compose.onNodeWithText("Sair").performSemanticsAction(SemanticsActions.OnClick)
        compose.awaitText("Entrar")
    }

    /** Job 18: token novo registrado, push vira notificação, tocar nela abre o lead. */
    @Test
    fun aPushTokenIsRegisteredAndATappedNotificationOpensItsLead() {
        compose.awaitText("Mariana Costa")
        // A fresh service instance is created, so onNewToken and onMessageReceived run as they
        // would for Firebase.
        val service = Robolectric.buildService(MivoLinFirebaseMessagingService::class.java).create().get()
        service.onNewToken("tok-18")
        compose.activityRule.scenario.recreate() // o registro roda ao (re)abrir com sessão
        // After the recreate, the token saved through the service appears among the stub's
        // devices.
        compose.awaitThat { devices.any { it.token == "tok-18" } }

        service.onMessageReceived(RemoteMessage.Builder("fcm@test").addData("lead_id", "503").build())
        val manager = stubApp.app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // single() fails if zero or more than one notification was posted for the push.
        val notification = shadowOf(manager).allNotifications.single()
        assertEquals("Nova mensagem", notification.extras.getString(Notification.EXTRA_TITLE))
        // tap runs on the UI thread, because it delivers the notification's intent to the running
        // activity.
        compose.runOnUiThread { compose.activity.tap(notification) }
        // The text belongs to lead 503's conversation, which shows that the tap opened that lead.
        compose.awaitText("Olá, tenho interesse no aluguel da casa em Pinheiros.")
    }

    /** Job 19: versão mais nova no manifesto mostra o aviso; "Depois" o fecha. */
    @Test
    fun aNewerVersionShowsTheUpdateDialogUntilDismissed() {
        compose.awaitText("Mariana Costa")
        // Before any release is published, the notice is absent.
        compose.onNodeWithText("Nova versão disponível").assertDoesNotExist()
        stubApp.stub.publishRelease(2, "1.1.0", "Correções no envio de áudio.")
        // The test expects the notice only after the activity is recreated following the publish.
        compose.activityRule.scenario.recreate()
        compose.awaitText("Nova versão disponível")
        // The dialog body shows "Versão <name>", a line break, and then the release notes.
        compose.onNodeWithText("Versão 1.1.0\nCorreções no envio de áudio.").assertExists()
        compose.onNodeWithText("Depois").performClick()
        compose.awaitNoText("Nova versão disponível")
    }
}
