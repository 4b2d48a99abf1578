/*
 * Drives the running MainActivity through the open-conversation flows with Compose UI actions and
 * checks each outcome twice: on screen, and in the stub backend's state read through
 * stubApp.stub.state. Each test first waits for a lead's name in the inbox and opens it. It then
 * acts through the message field, the attach sheet or the conversation menu. Lead objects are
 * looked up from the stub state and their fields are checked again inside awaitThat after each
 * action.
 */
package br.com.mivolin.messenger

import android.Manifest
import androidx.compose.ui.test.assertTextContains
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import br.com.mivolin.messenger.messenger.dayLabel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowMediaPlayer

/** Jobs 5-12: a conversa aberta (Ana, agência 1). */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = PHONE)
class ConversationJobsTest {
    private val stubApp = StubAppRule()
    private val compose = createAndroidComposeRule<MainActivity>()
    @get:Rule val rules = appRules(stubApp, compose)

    /**
     * Looks up a lead in the stub backend's state by id; first throws NoSuchElementException if no
     * lead has that id.
     */
    private fun lead(id: Int) = stubApp.stub.state.leads.first { it.id == id }
    /**
     * The node that accepts text input, that is the message field. onNode fails if zero or several
     * nodes match, so a screen with a second text field needs a narrower matcher, as in the
     * template test.
     */
    private val composer get() = compose.onNode(hasSetTextAction())

    /**
     * Waits for the name to be listed and taps it. It then waits until the given last message is
     * rendered, so later steps act on a loaded conversation.
     */
    private fun open(name: String, lastText: String) {
        compose.awaitText(name)
        compose.onNodeWithText(name).performClick()
        compose.awaitText(lastText)
    }

    /** Job 5: mensagens com divisor de dia e ticks, lida no servidor, cartão do contato. */
    @Test
    fun openingAConversationShowsItAndMarksItRead() {
        val mariana = lead(501)
        open("Mariana Costa", "E qual o valor do condomínio?")
        // The day divider must read exactly what dayLabel gives for the last message's timestamp,
        // so the test follows dayLabel's format instead of a fixed date.
        compose.onNodeWithText(dayLabel(mariana.messages.last().at.toString())).assertExists()
        // Substring match: at least one node whose text contains the double tick must exist.
        assertTrue(compose.onAllNodesWithText("✓✓", substring = true).fetchSemanticsNodes().isNotEmpty())
        // Opening marks the conversation read on the server: the stub's seen id has to catch up
        // with the id of the last inbound message. The !! makes the check throw if the lead has no
        // inbound message.
        compose.awaitThat { mariana.seenInboundId == mariana.lastInbound!!.id }
        compose.onNodeWithContentDescription("Menu da conversa").performClick()
        compose.onNodeWithText("Cartão do contato").performClick()
        // The contact card shows the lead's phone in this formatted form.
        compose.awaitText("+55 11 98765-4321")
    }

    /** Job 6: o texto enviado aparece e chega ao servidor. */
    @Test
    fun sendingATextDeliversIt() {
        open("Juliana Pereira", "Olá, tenho interesse no aluguel da casa em Pinheiros.")
        composer.performTextInput("Podemos visitar amanhã?")
        compose.onNodeWithContentDescription("Enviar").performClick()
        // The stub's newest message must be outbound and carry exactly the typed text; only then
        // is the screen checked.
        compose.awaitThat { lead(503).messages.last().let { it.direction == "outbound" && it.text == "Podemos visitar amanhã?" } }
        compose.awaitText("Podemos visitar amanhã?")
    }

    /** Job 7: foto da galeria fica em prévia e vai com a legenda; foto da câmera grande demais não. */
    @Test
    fun pickedMediaIsSentWithItsCaption() {
        open("Juliana Pereira", "Olá, tenho interesse no aluguel da casa em Pinheiros.")
        compose.onNodeWithContentDescription("Anexar").performClick()
        compose.onNodeWithText("Galeria (foto ou vídeo)").performClick()
        // Answers the pending gallery request on the UI thread with a 2048-byte file named
        // planta.png.
        compose.runOnUiThread { compose.activity.answerPicker("planta.png", 2048) }
        // This hint shows the photo is staged as a preview waiting for a caption.
        compose.awaitText("Adicione uma legenda e toque em enviar.")
        composer.performTextInput("Planta da casa")
        compose.onNodeWithContentDescription("Enviar").performClick()
        // The stub must hold an image message whose text is the caption and whose media has the
        // same 2048 bytes.
        compose.awaitThat { lead(503).messages.last().let { it.type == "image" && it.text == "Planta da casa" && it.media?.bytes?.size == 2048 } }
        // After sending, the preview and its hint are gone.
        compose.awaitNoText("Adicione uma legenda e toque em enviar.")

        // The camera path needs the CAMERA permission granted on the Robolectric application
        // first.
        shadowOf(stubApp.app).grantPermissions(Manifest.permission.CAMERA)
        compose.onNodeWithContentDescription("Anexar").performClick()
        compose.onNodeWithText("Câmera: foto").performClick()
        // 6,000,000 bytes is 6,000,000 / 1,048,576 ≈ 5.72 MiB. That is shown rounded as 5,7 MB
        // with a decimal comma and is above the 5,0 MB image limit, so the capture is refused with
        // this message instead of being staged.
        compose.runOnUiThread { compose.activity.answerCamera(6_000_000) }
        compose.awaitText("Arquivo muito grande (5,7 MB). O limite para imagens é 5,0 MB.")
    }

    /** Job 8: a gravação vira um áudio M4A enviado, que a conversa toca. */
    @Test
    fun aRecordingIsSentAndPlayed() {
        open("Juliana Pereira", "Olá, tenho interesse no aluguel da casa em Pinheiros.")
        // Recording can start only once RECORD_AUDIO is granted.
        shadowOf(stubApp.app).grantPermissions(Manifest.permission.RECORD_AUDIO)
        compose.onNodeWithText("🎤").performClick()
        compose.awaitText("● Gravando 0:00")
        // Feeds 4096 bytes of audio into the recorder; that byte count is what the server must
        // receive.
        compose.activity.speakIntoMic(4096)
        // Advancing the Compose main clock by 3000 ms moves the recording timer from 0:00 to 0:03
        // without real waiting.
        compose.mainClock.advanceTimeBy(3_000)
        compose.awaitText("● Gravando 0:03")
        compose.onNodeWithContentDescription("Enviar áudio").performClick()
        // Ending the recording stages it like any media, with the same caption hint; nothing is
        // sent until Enviar is tapped.
        compose.awaitText("Adicione uma legenda e toque em enviar.")
        compose.onNodeWithContentDescription("Enviar").performClick()
        // The stub must end with an audio message carrying exactly the 4096 recorded bytes.
        compose.awaitThat { lead(503).messages.last().let { it.type == "audio" && it.media?.bytes?.size == 4096 } }
        // Robolectric's ShadowMediaPlayer needs media info for a data source before it can
        // prepare. Here every source gets a 3000 ms duration and no preparation delay.
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(3_000, 0) }
        compose.awaitText("✓") // a bolha "🕓" ainda aponta para o arquivo local; toca-se a que voltou do servidor
        compose.onNodeWithContentDescription("Tocar áudio").performClick()
        // The play control turning into the pause glyph shows that playback started.
        compose.awaitText("❚❚")
    }

    /** Job 9: só modelos aprovados; variáveis preenchidas na prévia; envio. */
    @Test
    fun aTemplateIsFilledPreviewedAndSent() {
        open("Juliana Pereira", "Olá, tenho interesse no aluguel da casa em Pinheiros.")
        compose.onNodeWithContentDescription("Anexar").performClick()
        compose.onNodeWithText("Modelo de WhatsApp").performClick()
        // The template list loads asynchronously, and the unapproved promocao_junho must not be
        // offered.
        compose.awaitText("boas_vindas")
        compose.onNodeWithText("promocao_junho").assertDoesNotExist()
        compose.onNodeWithText("boas_vindas").performClick()
        // Each variable field is found by its label text combined with the text-input action,
        // because hasSetTextAction alone would not single out one field.
        compose.onNode(hasSetTextAction() and hasText("Variável {{1}}", substring = true)).performTextInput("Juliana")
        compose.onNode(hasSetTextAction() and hasText("Variável {{2}}", substring = true)).performTextInput("Ana")
        // This is the expected preview once {{1}} is Juliana and {{2}} is Ana, and the same text
        // is what the stub must store.
        val filled = "Olá Juliana, aqui é Ana da Horizonte Imóveis. Como posso ajudar?"
        compose.awaitText(filled)
        compose.onNodeWithText("Enviar modelo").performClick()
        // The sent message has type template and stores the filled text, not the raw placeholders.
        compose.awaitThat { lead(503).messages.last().let { it.type == "template" && it.text == filled } }
    }

    /** Job 10: sugestões da IQ para o lead aberto; a escolhida vai para o composer. */
    @Test
    fun anIqSuggestionGoesIntoTheComposer() {
        open("Mariana Costa", "E qual o valor do condomínio?")
        compose.onNodeWithText("IQ").performClick()
        val suggestion = "Mariana, vou confirmar os valores atualizados e já te envio."
        // Suggestions are requested for the open lead, so the expected one names Mariana.
        compose.awaitText(suggestion)
        compose.onNodeWithText(suggestion).performClick()
        // Tapping a suggestion puts its text into the message field without sending it.
        composer.assertTextContains(suggestion)
    }

    /** Job 11: mudar etapa, transferir, pegar, encerrar e reabrir o atendimento. */
    @Test
    @Config(qualifiers = DIALOG_SAFE_PHONE)
    fun attendanceActionsReachTheServer() {
        // Runs under DIALOG_SAFE_PHONE qualifiers, overriding the class's PHONE, for the dialogs
        // opened below.
        val mariana = lead(501)
        open("Mariana Costa", "E qual o valor do condomínio?")
        compose.onNodeWithContentDescription("Menu da conversa").performClick()
        compose.onNodeWithText("Mudar etapa").performClick()
        compose.awaitText("Visita agendada")
        // Tapping Vendas, Locação and then Documentação selects the stage. Only Confirmar sends
        // it, after which the stub's stageId must be 202.
        compose.onNodeWithText("Vendas").performClick()
        compose.onNodeWithText("Locação").performClick()
        compose.onNodeWithText("Documentação").performClick()
        compose.onNodeWithText("Confirmar").performClick()
        compose.awaitThat { mariana.stageId == 202 }

        compose.onNodeWithContentDescription("Menu da conversa").performClick()
        compose.onNodeWithText("Transferir atendimento").performClick()
        compose.awaitText("Carla Dias")
        compose.onNodeWithText("Carla Dias").performClick()
        // Choosing Carla Dias makes the stub's attendant 12.
        compose.awaitThat { mariana.attendantId == 12 }
        // Waits for the transfer sheet to close before reopening the menu, so the next taps land
        // on a fresh sheet.
        compose.awaitNoText("Pegar atendimento")
        compose.onNodeWithContentDescription("Menu da conversa").performClick()
        compose.onNodeWithText("Transferir atendimento").performClick()
        compose.onNodeWithText("Pegar atendimento").performClick()
        // Taking the conversation over sets the stub's attendant to 10.
        compose.awaitThat { mariana.attendantId == 10 }

        compose.awaitNoText("Pegar atendimento")
        compose.onNodeWithContentDescription("Menu da conversa").performClick()
        compose.onNodeWithText("Encerrar atendimento").performClick()
        compose.awaitText("Atendimento encerrado.")
        // Once the banner shows, the stub must already record the conversation as closed.
        assertTrue(mariana.closed)
        compose.awaitText("Reabrir")
        compose.onNodeWithText("Reabrir").performClick()
        compose.awaitNoText("Atendimento encerrado.")
        // Reopening removes the banner and clears the stub's closed flag.
        assertEquals(false, mariana.closed)
    }

    /** Job 12: a imagem abre no visualizador e fecha. */
    @Test
    fun anImageOpensInTheViewerAndCloses() {
        compose.awaitText("Rafael Almeida")
        compose.onNodeWithText("Rafael Almeida").performClick()
        // Waits up to 15,000 ms for at least one image described as Foto da documentação;
        // waitUntil throws if none appears in time.
        compose.waitUntil(15_000) { compose.onAllNodesWithContentDescription("Foto da documentação").fetchSemanticsNodes().isNotEmpty() }
        compose.onAllNodesWithContentDescription("Foto da documentação")[0].performClick()
        // The viewer counts as open when the view model state has a non-null imageViewerUrl.
        compose.awaitThat { compose.activity.messengerViewModel.uiState.value.imageViewerUrl != null }
        compose.onNodeWithContentDescription("Baixar imagem").assertExists()
        compose.onNodeWithContentDescription("Fechar").performClick()
        // Closing removes the viewer's download button from the tree.
        compose.awaitThat { compose.onAllNodesWithContentDescription("Baixar imagem").fetchSemanticsNodes().isEmpty() }
    }
}
