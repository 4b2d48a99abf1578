/*
 * Runs the whole app as one Compose activity. It builds the view models from the repositories held
 * by MivoLinMessengerApp and collects their StateFlows as Compose state. It then starts one
 * LaunchedEffect per background job, each keyed so it restarts only when the part of the session
 * it depends on changes. A lead id from a notification tap arrives through onCreate or onNewIntent
 * and is stored in Compose state, which restarts the effect keyed on it. MainActivityContent
 * receives all of this state and draws the screen.
 */
package br.com.mivolin.messenger

import android.content.Intent
import android.os.Build
import android.os.Bundle

import androidx.activity.ComponentActivity
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.compose.setContent
import androidx.activity.result.contract.ActivityResultContracts
import androidx.activity.viewModels
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.lifecycle.ViewModelProvider

import br.com.mivolin.messenger.auth.AuthState
import br.com.mivolin.messenger.auth.AuthViewModel
import br.com.mivolin.messenger.copilot.CopilotViewModel
import br.com.mivolin.messenger.core.update.UpdateInfo
import br.com.mivolin.messenger.internal.InternalConversationsViewModel
import br.com.mivolin.messenger.messenger.MessengerViewModel
import br.com.mivolin.messenger.push.MivoLinFirebaseMessagingService
import br.com.mivolin.messenger.ui.theme.AppBg
import br.com.mivolin.messenger.ui.theme.Brand600
import br.com.mivolin.messenger.ui.theme.IqShapes
import br.com.mivolin.messenger.ui.theme.Paper0

/**
 * Única activity: cria os view models a partir dos repositórios do Application, roda os efeitos
 * de sessão, atualização, push e lead pendente, e entrega a tela a MainActivityContent.
 */
class MainActivity : ComponentActivity() {
    /**
     * The cast runs on each access, so every view model factory below throws ClassCastException
     * unless the Application object is a MivoLinMessengerApp.
     */
    private val app get() = application as MivoLinMessengerApp

    /**
     * viewModels keeps the instance in the activity's ViewModelStore, so the factory runs once and
     * the same instance survives rotation.
     */
    val authViewModel: AuthViewModel by viewModels { AuthViewModel.factory(app.authRepository) }
    val messengerViewModel: MessengerViewModel by viewModels {
        MessengerViewModel.factory(app.messengerRepository, app.pushRepository, app.realtimeClient, app.unreadStore)
    }
    // Grupos e suporte são a mesma classe: cada um tem sua chave no ViewModelStore.
    val groupsViewModel: InternalConversationsViewModel by lazy {
        // The string keys "groups" and "support" keep the two instances apart. With only the class
        // as key, both lookups would return whichever instance was created first, along with that
        // instance's repository.
        ViewModelProvider(this, InternalConversationsViewModel.factory(app.groupsRepository))["groups", InternalConversationsViewModel::class.java]
    }
    val supportViewModel: InternalConversationsViewModel by lazy {
        ViewModelProvider(this, InternalConversationsViewModel.factory(app.supportRepository))["support", InternalConversationsViewModel::class.java]
    }
    val copilotViewModel: CopilotViewModel by viewModels { CopilotViewModel.factory(app.copilotRepository) }

    /** Lead de um toque em notificação, aberto assim que houver sessão. */
    private val pendingPushLeadIdState = mutableStateOf<Int?>(null)
    /**
     * This delegates to a mutableStateOf rather than a plain field, so that writing a new id
     * restarts the LaunchedEffect keyed on its value.
     */
    var pendingPushLeadId: Int? by pendingPushLeadIdState

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Reads the lead from the intent that started the activity; later taps while the activity
        // is alive come through onNewIntent.
        readPushIntent(intent)
        setContent {
            val authState = authViewModel.uiState.collectAsState()
            val messengerState = messengerViewModel.uiState.collectAsState()
            val groupsState = groupsViewModel.uiState.collectAsState()
            val supportState = supportViewModel.uiState.collectAsState()
            val copilotState = copilotViewModel.uiState.collectAsState()
            // rememberSaveable keeps the selected tab across rotation, while the remember values
            // below start over.
            val selectedTab = rememberSaveable { mutableStateOf(MainTab.CONVERSATIONS) }
            val updateInfo = remember { mutableStateOf<UpdateInfo?>(null) }
            val groupsComposerFocused = remember { mutableStateOf(false) }
            val supportComposerFocused = remember { mutableStateOf(false) }
            // The launcher is registered during composition, before any effect can launch it. Its
            // result goes to RequestPermissionCallback together with the auth state and the push
            // coordinator.
            val requestPermission = rememberLauncherForActivityResult(
                ActivityResultContracts.RequestPermission(),
                RequestPermissionCallback(this, authState, app.pushCoordinator),
            )

            val session = authState.value.authState
            // The three sync effects share the session as their key, so each is cancelled and
            // relaunched whenever the AuthState value changes, including when it becomes null.
            LaunchedEffect(session, block = MessengerSessionSync(this, authState))
            LaunchedEffect(session, block = GroupsSessionSync(this, authState))
            LaunchedEffect(session, block = CopilotSessionSync(this, authState))
            // Changing authentication, the tab or the open group cancels the running loop and
            // starts a fresh one. The focus flag is passed as state and is not a key, so focus
            // changes do not restart the loop.
            LaunchedEffect(
                authState.value.authenticated, selectedTab.value, groupsState.value.selectedConversationId,
                block = GroupsRefreshLoop(this, authState, selectedTab, groupsState, groupsComposerFocused),
            )
            // Uses the same keying as the groups loop, applied to the support conversation.
            LaunchedEffect(
                authState.value.authenticated, selectedTab.value, supportState.value.selectedConversationId,
                block = SupportRefreshLoop(this, authState, selectedTab, supportState, supportComposerFocused),
            )
            // Keyed only on the effective agency id, so registration runs again after another
            // agency is picked, but not on a session refresh that keeps the same agency.
            LaunchedEffect(session?.effectiveAgencyId, block = PushTokenRegistration(app.pushCoordinator, requestPermission, authState))
            // Restarts both when a new lead id is written and when the authenticated flag flips.
            LaunchedEffect(pendingPushLeadIdState.value, authState.value.authenticated, block = PendingPushLeadSelection(this, pendingPushLeadIdState, authState))

            MaterialTheme(
                colorScheme = lightColorScheme(primary = Brand600, background = AppBg, surface = Paper0),
                shapes = IqShapes,
            ) {
                // MainActivityContent is built with every state holder and then invoked through
                // the trailing ().
                MainActivityContent(
                    activity = this,
                    authState = authState,
                    updateInfo = updateInfo,
                    groupsState = groupsState,
                    supportState = supportState,
                    copilotState = copilotState,
                    selectedTab = selectedTab,
                    groupsComposerFocused = groupsComposerFocused,
                    supportComposerFocused = supportComposerFocused,
                    messengerState = messengerState,
                    pushCoordinator = app.pushCoordinator,
                    requestPermission = requestPermission,
                )()
            }
        }
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // setIntent makes getIntent return the newest intent instead of the one that started the
        // activity.
        setIntent(intent)
        readPushIntent(intent)
    }

    private fun readPushIntent(intent: Intent?) {
        // A missing or non-numeric extra leaves any earlier pending id in place.
        intent?.getStringExtra(MivoLinFirebaseMessagingService.EXTRA_LEAD_ID)?.toIntOrNull()?.let { pendingPushLeadId = it }
    }

    /** Registra o token atual quando há agência, permissão e nenhum opt-out; falhas são ignoradas. */
    suspend fun syncPushTokenIfPossible(authState: AuthState?) {
        // Returns without doing anything when signed out or when no agency has been chosen yet.
        val agencyId = authState?.effectiveAgencyId ?: return
        val coordinator = app.pushCoordinator
        // These local checks run before any network call.
        if (coordinator.isPushOptedOut() || !coordinator.notificationsPermissionGranted()) return
        // Build.MODEL is sent as the device label, with "Android" used if it is null.
        runCatching { coordinator.registerCurrentToken(agencyId, Build.MODEL ?: "Android") }
    }
}
