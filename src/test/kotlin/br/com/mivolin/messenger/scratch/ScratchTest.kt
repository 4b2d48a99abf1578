package br.com.mivolin.messenger.scratch

import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import br.com.mivolin.messenger.*
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = PHONE)
class ScratchTest {
    private val stubApp = StubAppRule()
    private val compose = createAndroidComposeRule<MainActivity>()
    @get:Rule val rules = appRules(stubApp, compose)

    @Test
    @Session(agencyId = 0)
    fun picker() {
        compose.awaitText("Selecione a empresa")
        println("BEFORE " + compose.activity.authViewModel.uiState.value)
        compose.onNodeWithText("Construtora Vale Verde").performClick()
        repeat(20) { compose.waitForIdle(); Thread.sleep(100) }
        println("AFTER " + compose.activity.authViewModel.uiState.value)
        println("MSG " + compose.activity.messengerViewModel.uiState.value.let { "${it.currentAgencyId} ${it.leads.size} ${it.errorMessage}" })
    }
}
