/*
 * Exercises the Grupos and Suporte screens of the running activity against the stub backend,
 * checking both the UI and the stub's channel and ticket records. Messages are typed and sent
 * through the shared send helper. Incoming messages are injected on the stub side with no UI
 * action, so the screen has to pick them up on its own.
 */
package br.com.mivolin.messenger

import androidx.compose.ui.test.assertTextContains
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** Jobs 15 e 16: grupos de departamento e chamados de suporte (Ana, agência 1). */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = PHONE)
class InternalJobsTest {
    private val stubApp = StubAppRule()
    private val compose = createAndroidComposeRule<MainActivity>()
    @get:Rule val rules = appRules(stubApp, compose)
    /**
     * Reads the stub backend's state on each access.
     */
    private val state get() = stubApp.stub.state

    /**
     * Types into the only text field, taps Enviar and waits until the text is shown.
     */
    private fun send(text: String) {
        compose.onNode(hasSetTextAction()).performTextInput(text)
        compose.onNodeWithText("Enviar").performClick()
        compose.awaitText(text)
    }

    /** Job 15: lista com não lidas, abrir (marca lida), enviar e receber pela atualização periódica. */
    @Test
    fun groupsOpenReadSendAndRefresh() {
        val comercial = state.departmentChannels.first { it.id == 11 }
        compose.awaitText("Mariana Costa")
        compose.onNodeWithText("Grupos").performClick()
        compose.awaitText("Comercial")
        // The Comercial row must show its unread count 3 in the same node as its name.
        compose.onNode(hasText("Comercial") and hasText("3")).assertExists()
        compose.onNodeWithText("Comercial").performClick()
        compose.awaitText("Rafael pediu simulação pela Caixa, alguém tem a tabela nova?")
        // Opening marks the group read on the server: the stub's lastRead under key 10 must equal
        // the last message id.
        compose.awaitThat { comercial.lastRead[10] == comercial.messages.last().id }
        // Injects a message into channel 11 on the stub side; nothing is tapped afterwards, so
        // only the screen's own refresh can show it.
        stubApp.stub.receiveInternalMessage(11, 12, "Alguém tem a tabela?")
        compose.awaitText("Alguém tem a tabela?") // atualização periódica (6 s com a conversa aberta)
        send("Tenho, mando já.")
        assertEquals("Tenho, mando já.", comercial.messages.last().body)
    }

    /** Job 16: novo chamado com assunto de no máximo 180 caracteres e tipo; abre e recebe mensagem. */
    @Test
    fun supportTicketIsOpenedWithSubjectAndType() {
        compose.awaitText("Mariana Costa")
        compose.onNodeWithText("Suporte").performClick()
        compose.awaitText("WhatsApp desconectou ontem à noite")
        compose.onNodeWithText("Novo chamado").performClick()
        compose.awaitText("Assunto")
        // Relatório- is 10 characters, so 18 copies make exactly 180, the subject limit.
        compose.onNode(hasSetTextAction()).performTextInput("Relatório-".repeat(18))
        // A 181st character is dropped, and the counter stays at 180/180.
        compose.onNode(hasSetTextAction()).performTextInput("!") // além de 180 caracteres: ignorado
        compose.onNodeWithText("180/180").assertExists()
        compose.onNodeWithText("Problema").performClick()
        compose.onNodeWithText("Abrir chamado").performClick()
        // A second ticket in the stub means the new one was created; last() then picks it.
        compose.awaitThat { state.supportTickets.size == 2 }
        val ticket = state.supportTickets.last()
        assertEquals(180, ticket.supportSubject!!.length)
        // The Problema choice is stored as the type value problem.
        assertEquals("problem", ticket.supportType)
        // The new ticket opens right away, still empty.
        compose.awaitText("Nenhuma mensagem ainda.")
        send("O relatório não abre.")
        assertEquals("O relatório não abre.", ticket.messages.last().body)
    }
}
