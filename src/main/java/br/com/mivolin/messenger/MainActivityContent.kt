package br.com.mivolin.messenger

import android.Manifest
import android.content.pm.PackageManager
import android.os.Build
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.core.content.ContextCompat
import br.com.mivolin.messenger.auth.AuthApp
import br.com.mivolin.messenger.auth.AuthUiState
import br.com.mivolin.messenger.copilot.CopilotUiState
import br.com.mivolin.messenger.core.update.AppUpdateChecker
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
                onAgencySearchChange = activity.authViewModel::onAgencySearchChange,
                onSelectAgency = activity.authViewModel::onSelectAgency,
                onBackToEmail = activity.authViewModel::onBackToEmail,
            )
        } else {
            // Keyed on Unit, so this runs each time this branch enters composition, such as after
            // every sign-in, not once per process. The callback stores any result for the dialog
            // below.
            LaunchedEffect(Unit) { AppUpdateChecker.check(activity) { updateInfo.value = it } }
            // The dialog is drawn along with the current tab screen, and clearing updateInfo is
            // what removes it.
            updateInfo.value?.let { AppUpdateDialog(it) { updateInfo.value = null } }

            // Number of conversations that have unread messages
            val groupsUnread = groupsState.value.conversations.count { (it.unreadCount ?: 0) > 0 }
            // Counts conversations with unread messages, not messages, and a null count is treated
            // as zero. For example, counts of 3, null and 0 give 1.
            val supportUnread = supportState.value.conversations.count { (it.unreadCount ?: 0) > 0 }
            // A null flag counts as disabled.
            val copilotEnabled = copilotState.value.enabled == true

            // Runs on the first composition and on each change, so the Copilot tab opens when
            // Copilot is already enabled and again whenever it turns on. Turning it off leaves
            // selectedTab alone, and the Copilot branches then fall through to MessengerApp.
            LaunchedEffect(copilotEnabled) {
                if (copilotEnabled) selectedTab.value = MainTab.COPILOT
            }

            when {
                // Branch order matters because `when` takes the first match. The new-ticket form
                // covers an open support conversation, and an open conversation covers the list.
                selectedTab.value == MainTab.SUPPORT && supportState.value.showNewTicketForm -> NewSupportTicketScreen(
                    subject = supportState.value.newTicketSubject,
                    ticketType = supportState.value.newTicketType,
                    loading = supportState.value.newTicketLoading,
                    error = supportState.value.newTicketError,
                    onSubjectChange = activity.supportViewModel::onSubjectChange,
                    onTypeChange = activity.supportViewModel::onTypeChange,
                    onSubmit = activity.supportViewModel::onSubmit,
                    onCancel = activity.supportViewModel::onCancel,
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
                        onBack = activity.groupsViewModel::backToConversations,
                        onLoadMore = activity.groupsViewModel::loadMoreMessages,
                        onSendMessage = activity.groupsViewModel::sendMessage,
                        onComposerFocusChange = { groupsComposerFocused.value = it },
                    )
                }

                // The Groups list leaves onOpenMessenger as a no-op. "More" is what returns to the
                // Messenger tab.
                selectedTab.value == MainTab.GROUPS -> InternalConversationsListScreen(
                    title = "Grupos",
                    supportTab = false,
                    state = groupsState.value,
                    unreadCount = groupsUnread,
                    supportUnreadCount = supportUnread,
                    onRetry = activity.groupsViewModel::retry,
                    onOpenConversation = activity.groupsViewModel::openConversation,
                    onOpenMessenger = {},
                    onOpenSupport = { selectedTab.value = MainTab.SUPPORT },
                    onOpenGroups = { selectedTab.value = MainTab.GROUPS },
                    onOpenCopilot = { selectedTab.value = MainTab.COPILOT },
                    onOpenInternalSupport = { selectedTab.value = MainTab.SUPPORT; activity.supportViewModel.openCreateTicket() },
                    copilotEnabled = copilotEnabled,
                    onOpenMore = { selectedTab.value = MainTab.MESSENGER },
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
                        onBack = activity.supportViewModel::backToConversations,
                        onLoadMore = activity.supportViewModel::loadMoreMessages,
                        onSendMessage = activity.supportViewModel::sendMessage,
                        onComposerFocusChange = { supportComposerFocused.value = it },
                    )
                }

                // Here supportUnreadCount receives groupsUnread, the reverse of the Groups list,
                // where it gets supportUnread.
                selectedTab.value == MainTab.SUPPORT -> InternalConversationsListScreen(
                    title = "Suporte",
                    supportTab = true,
                    state = supportState.value,
                    unreadCount = supportUnread,
                    supportUnreadCount = groupsUnread,
                    onRetry = activity.supportViewModel::retry,
                    onOpenConversation = activity.supportViewModel::openConversation,
                    onOpenMessenger = activity.supportViewModel::openCreateTicket,
                    onOpenSupport = { selectedTab.value = MainTab.SUPPORT },
                    onOpenGroups = { selectedTab.value = MainTab.GROUPS },
                    onOpenCopilot = { selectedTab.value = MainTab.COPILOT },
                    onOpenInternalSupport = { selectedTab.value = MainTab.SUPPORT; activity.supportViewModel.openCreateTicket() },
                    copilotEnabled = copilotEnabled,
                    onOpenMore = { selectedTab.value = MainTab.MESSENGER },
                )

                // History has to come before the chat branch because both match the Copilot tab.
                // Both also need copilotEnabled, so a stale COPILOT tab shows MessengerApp.
                selectedTab.value == MainTab.COPILOT && copilotEnabled && copilotState.value.showHistory -> CopilotHistoryScreen(
                    state = copilotState.value,
                    onBack = activity.copilotViewModel::onHistoryBack,
                    onOpenSession = activity.copilotViewModel::openSession,
                    onRetry = activity.copilotViewModel::retry,
                )

                // Back from the chat goes to the Messenger tab, not the previous tab.
                selectedTab.value == MainTab.COPILOT && copilotEnabled -> CopilotChatScreen(
                    agentName = "IQ Copilot",
                    agencyName = auth.authState?.agency?.name.orEmpty(),
                    state = copilotState.value,
                    onBack = { selectedTab.value = MainTab.MESSENGER },
                    onSendMessage = activity.copilotViewModel::sendMessage,
                    onPlannerConfirm = activity.copilotViewModel::confirmPlanner,
                    onOpenHistory = activity::onCopilotBack,
                    onRetry = activity.copilotViewModel::retry,
                    onLoadMoreHistory = {},
                )

                else -> MessengerApp(
                    authState = auth.authState,
                    state = messengerState.value,
                    onAgencySearchChange = activity.messengerViewModel::onAgencySearchChange,
                    onSelectAgency = activity.messengerViewModel::onSelectAgency,
                    onAgencyScrolled = activity.messengerViewModel::onAgencyScrolled,
                    onBackToEmail = activity.messengerViewModel::onBackToEmail,
                    onConversationSearchChange = activity.messengerViewModel::onConversationSearchChange,
                    onLogout = activity::onAuthLogout,
                    onRefresh = activity::onAuthRefresh,
                    onProfileRefresh = activity.authViewModel::refreshProfile,
                    onNotificationsRegister = {
                        val hasPermission = Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU ||
                            ContextCompat.checkSelfPermission(activity, Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED
                        if (hasPermission) {
                            // The admin id may be null when the auth state lacks an admin, and it
                            // is passed through as is.
                            pushCoordinator.registerCurrentToken(auth.authState?.admin?.id, keepPermissions = true)
                        } else {
                            // No token is registered on this path. The permission result goes to
                            // the launcher's callback.
                            requestPermission.launch(Manifest.permission.POST_NOTIFICATIONS)
                        }
                    },
                    onNotificationsPermission = { enabled ->
                        val adminId = auth.authState?.admin?.id
                        if (enabled) {
                            // POST_NOTIFICATIONS is a runtime permission only from Android 13
                            // (TIRAMISU). On older versions it counts as granted without a
                            // request.
                            val hasPermission = Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU ||
                                ContextCompat.checkSelfPermission(activity, Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED
                            if (hasPermission) {
                                pushCoordinator.registerCurrentToken(adminId, keepPermissions = true)
                            } else {
                                requestPermission.launch(Manifest.permission.POST_NOTIFICATIONS)
                            }
                        } else {
                            // Turning notifications off only unregisters the token. The system
                            // permission stays as it is.
                            pushCoordinator.unregisterCurrentToken(adminId)
                        }
                    },
                    onConversationFilterChange = activity.messengerViewModel::onConversationFilterChange,
                    onLoadMoreConversations = activity.messengerViewModel::loadMoreSidebarConversations,
                    onOpenConversation = activity.messengerViewModel::openConversation,
                    onBackToConversations = activity.messengerViewModel::backToConversations,
                    onLoadMoreMessages = activity.messengerViewModel::loadMoreMessages,
                    onSendMessage = activity.messengerViewModel::sendMessage,
                    onScrollDirectionChange = activity.messengerViewModel::onScrollDirectionChange,
                    onAttachmentUpload = activity.messengerViewModel::uploadAttachment,
                    onRefreshSidebarInternalConversations = activity.messengerViewModel::refreshSidebarInternalConversations,
                    onDismissCredentialAlert = activity.messengerViewModel::dismissCredentialAlert,
                    onCopyCredentialPIN = activity.messengerViewModel::copyCredentialPIN,
                    onToggleSidebarSearch = activity.messengerViewModel::toggleSidebarSearch,
                    onCloseSidebarSearch = activity.messengerViewModel::closeSidebarSearch,
                    onSearchQueryChange = activity.messengerViewModel::onSearchQueryChange,
                    onSearchByParticipantsToggle = activity.messengerViewModel::onSearchByParticipantsToggle,
                    onClearSearch = activity.messengerViewModel::clearSearch,
                    onLoadMoreSearchResults = activity.messengerViewModel::loadMoreSearchResults,
                    onOpenSearchResult = activity.messengerViewModel::openSearchResult,
                    onLoadMoreSidebarScheduled = activity.messengerViewModel::loadMoreSidebarScheduled,
                    onLoadMoreSidebarDeleted = activity.messengerViewModel::loadMoreSidebarDeleted,
                    onScrollAnchorChange = activity.messengerViewModel::onScrollAnchorChange,
                    onLoadMoreAnnouncements = activity.messengerViewModel::loadMoreAnnouncements,
                    onLoadMoreMyLinks = activity.messengerViewModel::loadMoreMyLinks,
                    onLoadMoreMyForms = activity.messengerViewModel::loadMoreMyForms,
                    onShowReplayInstructions = activity.messengerViewModel::showReplayInstructions,
                    onSetConversationMobileViewport = activity.messengerViewModel::setConversationMobileViewport,
                    onComposerFocusChange = activity.messengerViewModel::onComposerFocusChange,
                    onOpenInternalSupport = { selectedTab.value = MainTab.SUPPORT; activity.supportViewModel.openCreateTicket() },
                    onMessageActionChange = activity.messengerViewModel::onMessageActionChange,
                    onCopyMessagePermalink = activity.messengerViewModel::copyMessagePermalink,
                    onCopyMessageText = activity.messengerViewModel::copyMessageText,
                    onDeleteMessage = activity.messengerViewModel::deleteMessage,
                    onStartScheduleCompose = activity.messengerViewModel::startScheduleCompose,
                    onScheduledActionChange = activity.messengerViewModel::onScheduledActionChange,
                    onDownloadServerAttachment = activity.messengerViewModel::copyServerAttachmentUrl,
                    onImagePreviewChange = activity.messengerViewModel::onImagePreviewChange,
                    unreadGroups = groupsUnread,
                    unreadSupport = supportUnread,
                    onOpenGroups = { selectedTab.value = MainTab.GROUPS },
                    onOpenSupport = { selectedTab.value = MainTab.SUPPORT },
                    copilotEnabled = copilotEnabled,
                    onOpenCopilot = { selectedTab.value = MainTab.COPILOT },
                )
            }
        }
    }
}
