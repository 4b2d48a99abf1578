package br.com.mivolin.messenger

import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.assertTextContains
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import java.time.Duration
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** Jobs 1-3: sessão restaurada, login e escolha de empresa. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = PHONE)
class AuthJobsTest {
    private val stubApp = StubAppRule()
    private val compose = createAndroidComposeRule<MainActivity>()
    @get:Rule val rules = appRules(stubApp, compose)

    private val entrar get() = compose.onNode(hasText("Entrar") and hasClickAction())
    private fun field(index: Int) = compose.onAllNodes(hasSetTextAction())[index]

    /** Job 1: uma sessão salva (cookie) abre direto nas abas, com a caixa de entrada da agência. */
    @Test
    fun savedSessionOpensTheInbox() {
        compose.awaitText("Mariana Costa")
        compose.onNodeWithText("Grupos").assertExists()
    }

    /** Job 2: Entrar só com os dois campos; o botão gira durante a tentativa; senha errada mostra a mensagem do servidor. */
    @Test
    @Session(email = "")
    fun signInShowsTheServerErrorThenEnters() {
        compose.awaitText("Entrar")
        entrar.assertIsNotEnabled()
        field(0).performTextInput("bruno@example.com")
        entrar.assertIsNotEnabled()
        field(1).performTextInput("errada")
        stubApp.stub.latency = Duration.ofSeconds(2)
        entrar.performClick()
        entrar.assertDoesNotExist() // o giro toma o lugar do rótulo, com o login ainda na tela
        compose.awaitText("E-mail ou senha inválidos.")
        stubApp.stub.latency = Duration.ZERO
        field(0).assertTextContains("bruno@example.com")
        field(1).performTextReplacement("senha123")
        entrar.performClick()
        compose.awaitText("Mariana Costa")
    }

    /** Job 3: várias empresas e nenhuma escolhida abre o seletor; escolher troca a caixa; Ajustes reabre e fecha. */
    @Test
    @Session(agencyId = 0)
    fun agencyPickerChoosesReopensAndCloses() {
        compose.awaitText("SUAS EMPRESAS")
        compose.onNodeWithText("Construtora Vale Verde").performClick()
        compose.awaitText("Fernanda Rocha")
        compose.onNodeWithText("Ajustes").performClick()
        compose.onNodeWithText("Trocar empresa").performClick()
        compose.awaitText("SUAS EMPRESAS")
        compose.onNodeWithContentDescription("Voltar").performClick()
        compose.awaitNoText("SUAS EMPRESAS")
        compose.onNodeWithText("Construtora Vale Verde").assertExists()
    }
}
