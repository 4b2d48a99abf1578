package br.com.mivolin.messenger

import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.longClick
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTouchInput
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** Jobs 4 e 14: a caixa de entrada e o tempo real (Ana, agência 1). */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = PHONE)
class InboxJobsTest {
    private val stubApp = StubAppRule()
    private val compose = createAndroidComposeRule<MainActivity>()
    @get:Rule val rules = appRules(stubApp, compose)

    /** Job 4: busca, filtro rápido, folha de filtros (que sobrevive à recriação) e "marcar como não lida". */
    @Test
    fun inboxSearchFiltersAndManualUnread() {
        compose.awaitText("Mariana Costa")
        compose.onNodeWithText("Pedro Henrique").assertDoesNotExist() // encerrado
        compose.onNode(hasSetTextAction()).performTextInput("pinheiros")
        compose.awaitNoText("Mariana Costa")
        compose.onNodeWithText("Juliana Pereira").assertExists()
        compose.onNode(hasSetTextAction()).performTextClearance()

        compose.onNodeWithText("Meus").performClick() // Ana só atende o Pedro, encerrado
        compose.awaitText("Nenhuma conversa com esses filtros.")
        compose.onNodeWithText("Filtros", substring = true).performClick()
        compose.awaitText("Mostrar encerradas")
        compose.onAllNodes(isToggleable())[1].performClick()
        compose.onNodeWithText("Aplicar").performClick()
        compose.awaitText("Pedro Henrique")
        compose.onNodeWithText("Mariana Costa").assertDoesNotExist()

        compose.activityRule.scenario.recreate()
        compose.awaitText("Pedro Henrique")
        compose.onNodeWithText("Mariana Costa").assertDoesNotExist()
        compose.onNodeWithText("Pedro Henrique").performTouchInput { longClick() }
        compose.onNodeWithText("Marcar como não lida").performClick()
        compose.awaitThat { 504 in stubApp.app.unreadStore.snapshot() }
        assertTrue(504 in compose.activity.messengerViewModel.uiState.value.manualUnread)
    }

    /** Job 14: publicações do Centrifugo atualizam a caixa e a conversa aberta sem recarregar. */
    @Test
    fun realtimeRefreshesInboxAndOpenConversation() {
        compose.awaitText("Mariana Costa")
        compose.awaitThat { "inbox:1" in stubApp.stub.realtime.subscribedChannels() }
        // A recarga que a conexão faz termina antes da publicação: buscas simultâneas da caixa
        // podem voltar fora de ordem, e a mais antiga sobrescreveria a nova.
        compose.awaitThat { compose.activity.messengerViewModel.uiState.value.let { it.isRealtimeConnected && !it.isBusy } }
        stubApp.stub.receiveCustomerMessage(502, "Chegou a simulação?")
        compose.awaitText("Chegou a simulação?")
        compose.onNodeWithText("Mariana Costa").performClick()
        compose.awaitText("E qual o valor do condomínio?")
        compose.awaitThat { "conv:1.501" in stubApp.stub.realtime.subscribedChannels() }
        stubApp.stub.receiveCustomerMessage(501, "Chego às 15h10.")
        compose.awaitText("Chego às 15h10.")
    }
}
