package br.com.mivolin.messenger

import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import br.com.mivolin.messenger.auth.AuthApp
import br.com.mivolin.messenger.auth.AuthUiState
import br.com.mivolin.messenger.copilot.CopilotUiState
import br.com.mivolin.messenger.core.update.AppUpdateDialog
import br.com.mivolin.messenger.core.update.UpdateInfo
import br.com.mivolin.messenger.internal.InternalConversationsUiState
import br.com.mivolin.messenger.messenger.CopilotChatScreen
import br.com.mivolin.messenger.messenger.CopilotHistoryScreen
import br.com.mivolin.messenger.messenger.InternalChatScreen
import br.com.mivolin.messenger.messenger.InternalConversationsListScreen
import br.com.mivolin.messenger.messenger.MessengerApp
import br.com.mivolin.messenger.messenger.MessengerUiState
import br.com.mivolin.messenger.messenger.NewSupportTicketScreen
import br.com.mivolin.messenger.push.PushCoordinator

/**
 * Chooses the whole screen from the state handles the activity passes in. Any write to
 * selectedTab, updateInfo or the focus flags recomposes invoke() and can switch the screen.
 */
internal class MainActivityContent(
    private val activity: MainActivity,
    private val authState: State<AuthUiState>,
    private val updateInfo: MutableState<UpdateInfo?>,
    private val groupsState: State<InternalConversationsUiState>,
    private val supportState: State<InternalConversationsUiState>,
    private val copilotState: State<CopilotUiState>,
    private val selectedTab: MutableState<MainTab>,
    private val groupsComposerFocused: MutableState<Boolean>,
    private val supportComposerFocused: MutableState<Boolean>,
    private val messengerState: State<MessengerUiState>,
    private val pushCoordinator: PushCoordinator,
    private val requestPermission: ManagedActivityResultLauncher<String, Boolean>,
) {
    @Composable
    operator fun invoke() {
        val auth = authState.value
        // The picker can still show after sign-in, so the update check and tabs below run only
        // when signed in and no agency choice is pending.
        if (!auth.authenticated || auth.showAgencyPicker) {
            AuthApp(
                state = auth,
                onLogin = AuthLoginRef(activity.authViewModel),
                onSelectAgency = SelectAgencyRef(activity.authViewModel),
                onCloseAgencyPicker = CloseAgencyPickerRef(activity.authViewModel),
            )
        } else {
            // Keyed on Unit, so this runs each time this branch enters composition, such as after
            // every sign-in, not once per process. The result is stored for the dialog below.
            LaunchedEffect(Unit, block = UpdateCheck(activity, updateInfo))
            // The dialog is drawn along with the current tab screen, and clearing updateInfo is
            // what removes it.
            updateInfo.value?.let { AppUpdateDialog(it, ClearUpdateInfo(updateInfo)) }

            // Number of conversations that have unread messages
            val groupsUnread = groupsState.value.conversations.count { (it.unreadCount ?: 0) > 0 }
            // Counts conversations with unread messages, not messages, and a null count is treated
            // as zero. For example, counts of 3, null and 0 give 1.
            val supportUnread = supportState.value.conversations.count { (it.unreadCount ?: 0) > 0 }
            // A null flag counts as disabled.
            val copilotEnabled = copilotState.value.enabled == true
            val messenger = activity.messengerViewModel

            // Runs on the first composition and on each change: with Copilot off, a selected
            // Copilot tab falls back to the conversations tab.
            LaunchedEffect(copilotEnabled, block = CopilotDisabledTabReset(copilotEnabled, selectedTab))

            when {
                // Branch order matters because `when` takes the first match. The new-ticket form
                // covers an open support conversation, and an open conversation covers the list.
                selectedTab.value == MainTab.SUPPORT && supportState.value.showNewTicketForm -> NewSupportTicketScreen(
                    subject = supportState.value.newTicketSubject,
                    ticketType = supportState.value.newTicketType,
                    loading = supportState.value.newTicketLoading,
                    error = supportState.value.newTicketError,
                    onSubjectChange = { updateNewTicketSubject(activity.supportViewModel, it) },
                    onTypeChange = { updateNewTicketType(activity.supportViewModel, it) },
                    onSubmit = CreateSupportTicketAction(activity.supportViewModel),
                    onCancel = { closeNewTicketForm(activity.supportViewModel) },
                )

                selectedTab.value == MainTab.GROUPS && groupsState.value.selectedConversationId != null -> {
                    // The selected id may be missing from the loaded list, so conversation can be
                    // null. The title then falls back to "Grupo".
                    val conversation = groupsState.value.conversations.find { it.id == groupsState.value.selectedConversationId }
                    InternalChatScreen(
                        title = conversation?.name?.ifBlank { "Grupo" } ?: "Grupo",
                        agencyName = auth.authState?.agency?.name.orEmpty(),
                        isSupport = false,
                        currentAdminId = auth.authState?.admin?.id,
                        conversation = conversation,
                        state = groupsState.value,
                        onBack = CloseConversation(activity.groupsViewModel),
                        onLoadMore = activity.groupsViewModel::loadMoreMessages,
                        onSendMessage = GroupsSendText(activity.groupsViewModel),
                        onComposerFocusChange = GroupsComposerFocusListener(groupsComposerFocused),
                    )
                }

                selectedTab.value == MainTab.GROUPS -> InternalConversationsListScreen(
                    title = "Grupos",
                    supportTab = false,
                    state = groupsState.value,
                    groupsUnreadCount = groupsUnread,
                    supportUnreadCount = supportUnread,
                    onRetry = GroupsRefreshList(activity.groupsViewModel),
                    onOpenConversation = GroupsSelectConversation(activity.groupsViewModel),
                    onOpenMessenger = SelectConversationsTab(selectedTab),
                    onOpenSupport = SelectSupportTab(selectedTab),
                    onOpenGroups = SelectGroupsTab(selectedTab),
                    onOpenCopilot = SelectCopilotTab(selectedTab),
                    onOpenInternalSupport = { selectedTab.value = MainTab.SUPPORT; activity.supportViewModel.openNewTicketForm() },
                    copilotEnabled = copilotEnabled,
                    onOpenMore = OpenSettingsAction(activity, selectedTab),
                )

                // Reached only when the new-ticket form is hidden, because the first branch takes
                // precedence.
                selectedTab.value == MainTab.SUPPORT && supportState.value.selectedConversationId != null -> {
                    val conversation = supportState.value.conversations.find { it.id == supportState.value.selectedConversationId }
                    // Blank strings are turned into null so each fallback applies. A blank subject
                    // uses the name, and a blank or missing name uses "Suporte".
                    InternalChatScreen(
                        title = conversation?.supportSubject?.ifBlank { null }
                            ?: conversation?.name?.ifBlank { null }
                            ?: "Suporte",
                        agencyName = auth.authState?.agency?.name.orEmpty(),
                        isSupport = true,
                        currentAdminId = auth.authState?.admin?.id,
                        conversation = conversation,
                        state = supportState.value,
                        onBack = CloseConversationRef(activity.supportViewModel),
                        onLoadMore = activity.supportViewModel::loadMoreMessages,
                        onSendMessage = SupportSendText(activity.supportViewModel),
                        onComposerFocusChange = SupportComposerFocusListener(supportComposerFocused),
                    )
                }

                selectedTab.value == MainTab.SUPPORT -> InternalConversationsListScreen(
                    title = "Suporte",
                    supportTab = true,
                    state = supportState.value,
                    groupsUnreadCount = groupsUnread,
                    supportUnreadCount = supportUnread,
                    onRetry = SupportRefreshList(activity.supportViewModel),
                    onOpenConversation = SupportSelectConversation(activity.supportViewModel),
                    onOpenMessenger = ResetConversationsTab(selectedTab),
                    onOpenSupport = ResetSupportTab(selectedTab),
                    onOpenGroups = ResetGroupsTab(selectedTab),
                    onOpenCopilot = ResetCopilotTab(selectedTab),
                    onOpenInternalSupport = OpenNewTicketForm(activity.supportViewModel),
                    copilotEnabled = copilotEnabled,
                    onOpenMore = OpenSettingsAction(activity, selectedTab),
                )

                // History has to come before the chat branch because both match the Copilot tab.
                // Both also need copilotEnabled, so a stale COPILOT tab shows MessengerApp.
                selectedTab.value == MainTab.COPILOT && copilotEnabled && copilotState.value.showHistory -> CopilotHistoryScreen(
                    state = copilotState.value,
                    onBack = CopilotCloseHistory(activity.copilotViewModel),
                    onOpenSession = CopilotLoadConversation(activity.copilotViewModel),
                    onRetry = CopilotRefreshHistory(activity.copilotViewModel),
                )

                // Back from the chat goes to the conversations tab, not the previous tab.
                selectedTab.value == MainTab.COPILOT && copilotEnabled -> CopilotChatScreen(
                    agentName = "IQ Copilot",
                    agencyName = auth.authState?.agency?.name.orEmpty(),
                    state = copilotState.value,
                    onBack = ResetConversationsTab(selectedTab),
                    onSendMessage = { sendMessage(activity.copilotViewModel, it) },
                    onSuggestedAction = { onSuggestedAction(activity.copilotViewModel, it) },
                    onOpenHistory = { openCopilotHistory(activity) },
                    onNewConversation = { newConversation(activity.copilotViewModel) },
                )

                else -> MessengerApp(
                    authState = auth.authState,
                    state = messengerState.value,
                    onRetryFailedMessage = RetryFailedMessageAction(messenger),
                    onCloseAttendance = { closeAttendance(messenger) },
                    onReopenAttendance = { reopenAttendance(messenger) },
                    onOpenStageSelector = { openStageSelector(messenger) },
                    onCloseStageSelector = { closeStageSelector(messenger) },
                    onOpenTransferSelector = { openTransferSelector(messenger) },
                    onCloseTransferSelector = { closeTransferSelector(messenger) },
                    onAssignAttendanceToMe = { assignAttendanceToMe(messenger) },
                    onTransferAttendanceTo = { transferAttendanceTo(messenger, it) },
                    onPushToggle = PushPermissionAction(activity, pushCoordinator, requestPermission, authState),
                    onPushSync = PushTokenSyncAction(activity, authState),
                    onTestPush = SyncPushTokenAction(activity, authState),
                    onLogout = UnregisterPushAndLogoutAction(activity, pushCoordinator),
                    onRefreshInbox = { refreshInbox(messenger) },
                    onSelectLead = { selectLead(messenger, it) },
                    onCloseConversation = { closeConversation(messenger) },
                    onOpenSettings = ConversationsOpenSettings(activity, selectedTab),
                    onCloseSettings = CloseSettingsAction(messenger),
                    onOpenAgencyPicker = OpenAgencyPickerAction(activity.authViewModel),
                    onMarkLeadUnread = { markLeadUnread(messenger, it) },
                    onRefreshConversation = { refreshConversation(messenger) },
                    onOpenContactCard = { openContactCard(messenger) },
                    onCloseContactCard = { closeContactCard(messenger) },
                    onChangeStage = { changeStage(messenger, it) },
                    onOpenConversationMenu = { openConversationMenu(messenger) },
                    onCloseConversationMenu = { closeConversationMenu(messenger) },
                    onStageMedia = StageMediaAction(messenger),
                    onClearStagedMedia = ClearStagedMediaAction(messenger),
                    onSendStagedMedia = SendStagedMediaAction(messenger),
                    onOpenAttachSheet = { openAttachSheet(messenger) },
                    onCloseAttachSheet = CloseAttachSheetAction(messenger),
                    onSelectTemplate = SelectTemplateAction(messenger),
                    onOpenTemplateSheet = OpenTemplateSheetAction(messenger),
                    onUpdateTemplateFillValue = UpdateTemplateFillValueAction(messenger),
                    onCloseTemplateSheet = CloseTemplateSheetAction(messenger),
                    onCloseTemplateFill = CloseTemplateFillAction(messenger),
                    onSendSelectedTemplate = SendSelectedTemplateAction(messenger),
                    onOpenIqReplyPanel = OpenIqReplyPanelAction(messenger),
                    onCloseIqReplyPanel = CloseIqReplyPanelAction(messenger),
                    onOpenImageViewer = OpenImageViewerAction(messenger),
                    onCloseImageViewer = CloseImageViewerAction(messenger),
                    onSendText = { sendText(messenger, it) },
                    onStartAudioRecordingUi = StartAudioRecordingUiAction(messenger),
                    onTickAudioRecording = TickAudioRecordingAction(messenger),
                    onStopAudioRecordingUi = StopAudioRecordingUiAction(messenger),
                    onFinishAudioRecording = FinishAudioRecordingAction(messenger),
                    onOpenGroups = SelectGroupsTabAction(selectedTab),
                    onOpenSupport = SelectSupportTabAction(selectedTab),
                    onOpenCopilot = SelectCopilotTabAction(selectedTab),
                    copilotEnabled = copilotEnabled,
                    unreadGroups = groupsUnread,
                    unreadSupport = supportUnread,
                )
            }
        }
    }
}
