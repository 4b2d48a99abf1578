/*
 * Walks the Copilot tab on the running activity. It asks a question, follows an action button from
 * the answer, reopens a past conversation from the history and then starts a new one. Finally it
 * switches the agency to 2 through the auth view model and checks that the tab disappears while an
 * inbox lead is listed again.
 */
package br.com.mivolin.messenger

import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** Job 17: Copilot (ligado na agência 1, desligado na 2). */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = PHONE)
class CopilotJobsTest {
    private val stubApp = StubAppRule()
    private val compose = createAndroidComposeRule<MainActivity>()
    @get:Rule val rules = appRules(stubApp, compose)

    @Test
    fun copilotAnswersFollowsActionsReopensHistoryAndHidesWhenOff() {
        compose.awaitText("Mariana Costa")
        compose.awaitText("Copilot")
        compose.onNodeWithText("Copilot").performClick()
        compose.onNode(hasSetTextAction()).performTextInput("Quem está aguardando?")
        compose.onNodeWithContentDescription("Enviar").performClick()
        // The answer is matched by substring, so only its fixed wording is checked.
        compose.awaitText("cliente(s) aguardando resposta", substring = true)
        compose.onNodeWithText("Ver leads não lidos").performClick()
        // The action button triggers a new answer, about unread leads.
        compose.awaitText("lead(s) com mensagens não lidas", substring = true)

        compose.onNodeWithContentDescription("Histórico").performClick()
        compose.awaitText("Resumo de ontem")
        compose.onNodeWithText("Resumo de ontem").performClick()
        compose.awaitText("Como foi o atendimento ontem?")
        compose.onNodeWithContentDescription("Nova conversa").performClick()
        // Starting a new conversation clears the reopened history entry from the screen.
        compose.awaitNoText("Como foi o atendimento ontem?")

        // Na agência sem Copilot a aba some e a tela volta às conversas.
        compose.runOnUiThread { compose.activity.authViewModel.selectAgency(2) }
        compose.awaitText("Fernanda Rocha")
        compose.awaitNoText("Copilot")
    }
}
