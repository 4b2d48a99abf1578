/*
 * Renders the whole Messenger UI from one MessengerUiState. MessengerApp picks the settings
 * screen, the open conversation or the inbox, in that priority, and layers the image viewer and a
 * snackbar host over the chosen screen. Every user action leaves through a callback; the only
 * state kept here is UI-local: inbox filters, search text and filter-sheet visibility, which
 * survive recreation, plus each row's menu flag and the push switch. The inbox rebuilds its
 * visible list on every composition by running the leads through filterLeads. The filter sheet
 * edits a draft that replaces the saved filters only on apply. IqBottomNav and the NAV_* values
 * tie the highlighted tab to the screen being shown.
 */
package br.com.mivolin.messenger.messenger

import android.net.Uri
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Badge
import androidx.compose.material3.BadgedBox
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.FilterChip
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.NavigationBarItemDefaults
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.Saver
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalUriHandler
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import br.com.mivolin.messenger.auth.AuthState
import br.com.mivolin.messenger.messenger.ComposableSingletonsMessengerScreen as Singletons
import br.com.mivolin.messenger.ui.theme.Brand50
import br.com.mivolin.messenger.ui.theme.Brand600
import br.com.mivolin.messenger.ui.theme.Brand700
import br.com.mivolin.messenger.ui.theme.Danger
import br.com.mivolin.messenger.ui.theme.Ink300
import br.com.mivolin.messenger.ui.theme.Ink400
import br.com.mivolin.messenger.ui.theme.Ink500
import br.com.mivolin.messenger.ui.theme.Ink900
import br.com.mivolin.messenger.ui.theme.IqMonoFontFamily
import br.com.mivolin.messenger.ui.theme.IqSansFontFamily
import br.com.mivolin.messenger.ui.theme.Line
import br.com.mivolin.messenger.ui.theme.Paper0
import br.com.mivolin.messenger.ui.theme.Paper100
import coil.compose.AsyncImage
import compose.icons.TablerIcons
import compose.icons.tablericons.ChevronRight
import compose.icons.tablericons.DotsVertical
import compose.icons.tablericons.Refresh
import compose.icons.tablericons.X
import java.time.LocalDate
import java.time.ZoneId

/** Abas da barra inferior (selectedTab de IqBottomNav). */
internal const val NAV_CONVERSATIONS = 0
/**
 * Within this file only NAV_CONVERSATIONS and NAV_SETTINGS are passed as selectedTab, but
 * IqBottomNav compares against every value.
 */
internal const val NAV_GROUPS = 1
internal const val NAV_SUPPORT = 2
internal const val NAV_COPILOT = 3
internal const val NAV_SETTINGS = 4

/**
 * Tela do Messenger: caixa de entrada, conversa aberta, ajustes e visualizador de imagem. Cada
 * callback é um método do MessengerViewModel (ou uma ação da raiz); os valores padrão não fazem
 * nada.
 */
@Composable
fun MessengerApp(
    authState: AuthState?,
    state: MessengerUiState,
    onRetryFailedMessage: (String) -> Unit,
    onCloseAttendance: () -> Unit,
    onReopenAttendance: () -> Unit,
    onOpenStageSelector: () -> Unit,
    onCloseStageSelector: () -> Unit,
    onOpenTransferSelector: () -> Unit,
    onCloseTransferSelector: () -> Unit,
    onAssignAttendanceToMe: () -> Unit,
    onTransferAttendanceTo: (Int) -> Unit,
    onPushToggle: (Boolean) -> Unit = MessengerAppPushToggleNoOp,
    onPushSync: () -> Unit = MessengerAppPushSyncNoOp,
    onTestPush: () -> Unit = MessengerAppTestPushNoOp,
    onLogout: () -> Unit = MessengerAppLogoutNoOp,
    onRefreshInbox: () -> Unit = MessengerAppRefreshInboxNoOp,
    onSelectLead: (Int) -> Unit = MessengerAppSelectLeadNoOp,
    onCloseConversation: () -> Unit = MessengerAppCloseConversationNoOp,
    onOpenSettings: () -> Unit = MessengerAppOpenSettingsNoOp,
    onCloseSettings: () -> Unit = MessengerAppCloseSettingsNoOp,
    onOpenAgencyPicker: () -> Unit = MessengerAppOpenAgencyPickerNoOp,
    onMarkLeadUnread: (Int) -> Unit = MessengerAppMarkLeadUnreadNoOp,
    onRefreshConversation: () -> Unit = MessengerAppRefreshConversationNoOp,
    onOpenContactCard: () -> Unit = MessengerAppOpenContactCardNoOp,
    onCloseContactCard: () -> Unit = MessengerAppCloseContactCardNoOp,
    onChangeStage: (Int) -> Unit = MessengerAppChangeStageNoOp,
    onOpenConversationMenu: () -> Unit = MessengerAppOpenConversationMenuNoOp,
    onCloseConversationMenu: () -> Unit = MessengerAppCloseConversationMenuNoOp,
    onStageMedia: (StagedMedia) -> Unit = MessengerAppStageMediaNoOp,
    onClearStagedMedia: () -> Unit = MessengerAppClearStagedMediaNoOp,
    onSendStagedMedia: (String) -> Unit = MessengerAppSendStagedMediaNoOp,
    onOpenAttachSheet: () -> Unit = MessengerAppOpenAttachSheetNoOp,
    onCloseAttachSheet: () -> Unit = MessengerAppCloseAttachSheetNoOp,
    onSelectTemplate: (WhatsAppMessageTemplate) -> Unit = MessengerAppSelectTemplateNoOp,
    onOpenTemplateSheet: () -> Unit = MessengerAppOpenTemplateSheetNoOp,
    onUpdateTemplateFillValue: (Int, String) -> Unit = MessengerAppUpdateTemplateFillValueNoOp,
    onCloseTemplateSheet: () -> Unit = MessengerAppCloseTemplateSheetNoOp,
    onCloseTemplateFill: () -> Unit = MessengerAppCloseTemplateFillNoOp,
    onSendSelectedTemplate: () -> Unit = MessengerAppSendSelectedTemplateNoOp,
    onOpenIqReplyPanel: () -> Unit = MessengerAppOpenIqReplyPanelNoOp,
    onCloseIqReplyPanel: () -> Unit = MessengerAppCloseIqReplyPanelNoOp,
    onOpenImageViewer: (String, String?) -> Unit = MessengerAppOpenImageViewerNoOp,
    onCloseImageViewer: () -> Unit = MessengerAppCloseImageViewerNoOp,
    onSendText: (String) -> Unit = MessengerAppSendTextNoOp,
    onStartAudioRecordingUi: (Uri) -> Unit = MessengerAppStartAudioRecordingUiNoOp,
    onTickAudioRecording: (Int) -> Unit = MessengerAppTickAudioRecordingNoOp,
    onStopAudioRecordingUi: () -> Unit = MessengerAppStopAudioRecordingUiNoOp,
    onFinishAudioRecording: (Uri, Int) -> Unit = MessengerAppFinishAudioRecordingNoOp,
    onOpenGroups: () -> Unit = MessengerAppOpenGroupsNoOp,
    onOpenSupport: () -> Unit = MessengerAppOpenSupportNoOp,
    onOpenCopilot: () -> Unit = MessengerAppOpenCopilotNoOp,
    copilotEnabled: Boolean = false,
    unreadGroups: Int = 0,
    unreadSupport: Int = 0,
) {
    // Remembered so the host and its queue outlive recompositions. The error effect and the status
    // effect below both post to this one host.
    val snackbarHostState = remember { SnackbarHostState() }
    // Erros sempre; mensagens de status (push) só com os ajustes abertos.
    LaunchedEffect(state.errorMessage) {
        // Keyed on the message text, so an identical error set again without the value changing
        // does not show again. A new key cancels the running effect, which dismisses the snackbar
        // in view because showSnackbar suspends until dismissal.
        state.errorMessage?.let { snackbarHostState.showSnackbar(it) }
    }
    LaunchedEffect(state.statusMessage, state.isSettingsOpen) {
        // Also keyed on isSettingsOpen, so opening settings shows a status message that is already
        // set. Closing settings cancels a status snackbar that is still visible.
        if (state.isSettingsOpen) state.statusMessage?.let { snackbarHostState.showSnackbar(it) }
    }

    // Filtros, busca e folha de filtros sobrevivem à recriação da activity.
    val filters = rememberSaveable(stateSaver = Saver(InboxFilterStateSave, InboxFilterStateRestore), init = InitialFilters)
    val searchQuery = rememberSaveable(init = InitialSearchQuery)
    val showFilterSheet = rememberSaveable(init = InitialShowFilterSheet)

    // Built each composition and called with the tab to highlight. The Conversations item is wired
    // to onCloseSettings, so from settings it leads back toward the inbox.
    val bottomBar: @Composable (Int) -> Unit = { selected ->
        IqBottomNav(
            selectedTab = selected,
            groupsUnread = unreadGroups,
            supportUnread = unreadSupport,
            copilotEnabled = copilotEnabled,
            onOpenConversations = onCloseSettings,
            onOpenGroups = onOpenGroups,
            onOpenSupport = onOpenSupport,
            onOpenCopilot = onOpenCopilot,
            onOpenSettings = onOpenSettings,
        )
    }

    // when shows exactly one screen. Settings beats an open conversation, which beats the inbox;
    // for example, settings open with selectedLeadId = 7 still shows settings.
    Box(Modifier.fillMaxSize().background(Paper0)) {
        when {
            state.isSettingsOpen -> {
                // Registered only while this branch is composed, so back always acts on the screen
                // actually visible.
                BackHandler(onBack = onCloseSettings)
                SettingsScreen(
                    authState = authState,
                    state = state,
                    onBack = onCloseSettings,
                    onPushToggle = onPushToggle,
                    onPushSync = onPushSync,
                    onTestPush = onTestPush,
                    onLogout = onLogout,
                    onOpenAgencyPicker = onOpenAgencyPicker,
                    bottomBar = { bottomBar(NAV_SETTINGS) },
                )
            }

            state.selectedLeadId != null -> {
                // Back here closes the conversation. The inbox then shows with its saved filters
                // and search unchanged, because those live in MessengerApp.
                BackHandler(onBack = onCloseConversation)
                ConversationScreen(
                    state = state,
                    authState = authState,
                    onCloseConversation = onCloseConversation,
                    onRefreshConversation = onRefreshConversation,
                    onOpenImageViewer = onOpenImageViewer,
                    onOpenContactCard = onOpenContactCard,
                    onCloseContactCard = onCloseContactCard,
                    onOpenConversationMenu = onOpenConversationMenu,
                    onCloseConversationMenu = onCloseConversationMenu,
                    onCloseAttendance = onCloseAttendance,
                    onReopenAttendance = onReopenAttendance,
                    onOpenStageSelector = onOpenStageSelector,
                    onCloseStageSelector = onCloseStageSelector,
                    onChangeStage = onChangeStage,
                    onOpenTransferSelector = onOpenTransferSelector,
                    onCloseTransferSelector = onCloseTransferSelector,
                    onAssignAttendanceToMe = onAssignAttendanceToMe,
                    onTransferAttendanceTo = onTransferAttendanceTo,
                    onOpenTemplateSheet = onOpenTemplateSheet,
                    onCloseTemplateSheet = onCloseTemplateSheet,
                    onSelectTemplate = onSelectTemplate,
                    onCloseTemplateFill = onCloseTemplateFill,
                    onUpdateTemplateFillValue = onUpdateTemplateFillValue,
                    onSendSelectedTemplate = onSendSelectedTemplate,
                    onOpenIqReplyPanel = onOpenIqReplyPanel,
                    onCloseIqReplyPanel = onCloseIqReplyPanel,
                    onSendText = onSendText,
                    onRetryFailedMessage = onRetryFailedMessage,
                    onOpenAttachSheet = onOpenAttachSheet,
                    onCloseAttachSheet = onCloseAttachSheet,
                    onStageMedia = onStageMedia,
                    onClearStagedMedia = onClearStagedMedia,
                    onSendStagedMedia = onSendStagedMedia,
                    onStartAudioRecordingUi = onStartAudioRecordingUi,
                    onTickAudioRecording = onTickAudioRecording,
                    onStopAudioRecordingUi = onStopAudioRecordingUi,
                    onFinishAudioRecording = onFinishAudioRecording,
                )
            }

            else -> InboxScreen(
                authState = authState,
                state = state,
                filters = filters,
                searchQuery = searchQuery,
                showFilterSheet = showFilterSheet,
                onRefreshInbox = onRefreshInbox,
                onSelectLead = onSelectLead,
                onMarkLeadUnread = onMarkLeadUnread,
                bottomBar = { bottomBar(NAV_CONVERSATIONS) },
            )
        }

        // Drawn after the screen in the same Box, so it covers the screen. Its BackHandler is
        // composed later than the screen's, so back closes the viewer before the conversation.
        state.imageViewerUrl?.let { url ->
            BackHandler(onBack = onCloseImageViewer)
            ImageViewerOverlay(url = url, caption = state.imageViewerCaption, onClose = onCloseImageViewer)
        }

        // The last child, so snackbars draw above the viewer too. The 88.dp bottom padding lifts
        // them clear of the bottom bar area.
        SnackbarHost(
            hostState = snackbarHostState,
            modifier = Modifier.align(Alignment.BottomCenter).padding(bottom = 88.dp),
        )
    }
}

// ── Caixa de entrada ──

@Composable
private fun InboxScreen(
    authState: AuthState?,
    state: MessengerUiState,
    filters: androidx.compose.runtime.MutableState<InboxFilterState>,
    searchQuery: androidx.compose.runtime.MutableState<String>,
    showFilterSheet: androidx.compose.runtime.MutableState<Boolean>,
    onRefreshInbox: () -> Unit,
    onSelectLead: (Int) -> Unit,
    onMarkLeadUnread: (Int) -> Unit,
    bottomBar: @Composable () -> Unit,
) {
    // One requester, remembered so the top-bar search action and the text field below refer to the
    // same focus target.
    val searchFocusRequester = remember { FocusRequester() }
    // Recomputed on every recomposition from the current leads, saved filters and query, with
    // nothing cached. A change to any of them shows in the list at once.
    val filtered = filterLeads(
        leads = state.leads,
        filters = filters.value,
        query = searchQuery.value,
        manualUnread = state.manualUnread,
        adminId = authState?.admin?.id,
    )

    Scaffold(
        topBar = {
            Row(
                modifier = Modifier.fillMaxWidth().padding(start = 16.dp, end = 4.dp, top = 12.dp, bottom = 4.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Column(Modifier.weight(1f)) {
                    Text("Conversas", color = Ink900, fontSize = 20.sp, fontWeight = FontWeight.ExtraBold, fontFamily = IqSansFontFamily)
                    // The agency line is left out when there is no auth state or no agency name.
                    authState?.agency?.name?.let {
                        Text(it, color = Ink400, fontSize = 11.5.sp, fontFamily = IqMonoFontFamily, maxLines = 1)
                    }
                }
                // The spinner sits beside the actions while isBusy. The list stays visible, and
                // the empty text switches to the loading message.
                if (state.isBusy) {
                    CircularProgressIndicator(Modifier.size(18.dp), color = Brand600, strokeWidth = 2.dp)
                }
                IconButton(onClick = RequestSearchFocus(searchFocusRequester), content = Singletons.searchIcon)
                IconButton(onClick = onRefreshInbox) {
                    Icon(TablerIcons.Refresh, "Atualizar", Modifier.size(20.dp), Ink500)
                }
                IconButton(onClick = OpenFilterSheet(showFilterSheet), content = Singletons.filtersIcon)
            }
        },
        bottomBar = bottomBar,
        containerColor = Paper0,
    ) { padding ->
        Column(Modifier.fillMaxSize().padding(padding)) {
            // Each keystroke updates searchQuery, which feeds filterLeads directly.
            // ImeAction.Search only changes the keyboard's action key, since no keyboard action
            // handler is set.
            OutlinedTextField(
                value = searchQuery.value,
                onValueChange = UpdateSearchQuery(searchQuery),
                modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 4.dp).focusRequester(searchFocusRequester),
                placeholder = { Text("Buscar conversas", fontFamily = IqSansFontFamily) },
                leadingIcon = Singletons.searchIcon,
                trailingIcon = if (searchQuery.value.isNotEmpty()) {
                    {
                        // The clear button exists only while there is text, because trailingIcon
                        // is null for an empty query.
                        IconButton(onClick = ClearSearchQuery(searchQuery)) {
                            Icon(TablerIcons.X, "Limpar busca", Modifier.size(18.dp), Ink400)
                        }
                    }
                } else {
                    null
                },
                singleLine = true,
                keyboardOptions = KeyboardOptions(imeAction = ImeAction.Search),
                shape = RoundedCornerShape(12.dp),
            )

            // Atalhos rápidos: aplicam direto nos filtros, sem passar pela folha.
            Row(
                modifier = Modifier.fillMaxWidth().horizontalScroll(rememberScrollState()).padding(horizontal = 16.dp),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                FilterChip(
                    selected = filters.value.onlyUnread,
                    onClick = ToggleOnlyUnread(filters),
                    label = { Text("Não lidas") },
                )
                // Shown as selected only for MINE, so QUEUE and ALL both look unselected on this
                // shortcut.
                FilterChip(
                    selected = filters.value.ownerSegment == InboxOwnerSegment.MINE,
                    onClick = ToggleOwnerSegment(filters),
                    label = { Text("Meus") },
                )
                // Number of filters that differ from the defaults. For example, MINE plus two
                // chosen channels counts 2, since channels count once, and the label reads
                // "Filtros (2)".
                val active = activeFilterCount(filters.value)
                FilterChip(
                    selected = active > 0,
                    onClick = OpenFilterSheet(showFilterSheet),
                    label = { Text(if (active > 0) "Filtros ($active)" else "Filtros") },
                )
                // The reset shortcut appears only while at least one filter differs from the
                // defaults.
                if (active > 0) {
                    FilterChip(
                        selected = false,
                        onClick = ResetFilters(filters),
                        label = { Text("Limpar filtros") },
                    )
                }
            }

            Box(Modifier.fillMaxSize()) {
                // The empty state explains why the list is empty: it is loading with no leads yet,
                // there are no leads at all, or the filters hide every lead. For example, busy
                // with leads already loaded but none matching shows the filters message.
                if (filtered.isEmpty()) {
                    Text(
                        text = when {
                            state.isBusy && state.leads.isEmpty() -> "Carregando conversas..."
                            state.leads.isEmpty() -> "Nenhuma conversa."
                            else -> "Nenhuma conversa com esses filtros."
                        },
                        color = Ink400,
                        fontFamily = IqSansFontFamily,
                        modifier = Modifier.align(Alignment.Center).padding(24.dp),
                    )
                } else {
                    LazyColumn(
                        modifier = Modifier.fillMaxSize(),
                        content = LeadListContent(filtered, state, onSelectLead, onMarkLeadUnread),
                    )
                }
            }
        }
    }

    // Composed only while the flag is true, so the sheet's remembered draft is created fresh from
    // the current filters each time it opens.
    if (showFilterSheet.value) {
        // Channel options are the non-blank lead sources plus any channels already chosen. A
        // chosen channel therefore stays listed even after no lead has it. The list is
        // deduplicated and sorted.
        InboxFilterSheet(
            filters = filters,
            channels = (state.leads.mapNotNull { it.source?.takeIf(String::isNotBlank) } + filters.value.channels).distinct().sorted(),
            onDismiss = { showFilterSheet.value = false },
        )
    }
}

/** Quantos filtros diferem do padrão (para o rótulo do atalho). */
private fun activeFilterCount(filters: InboxFilterState): Int {
    // Compared against a fresh default instance, so changing the defaults of InboxFilterState
    // changes what counts as active.
    val default = InboxFilterState()
    return listOf(
        filters.ownerSegment != default.ownerSegment,
        filters.onlyUnread != default.onlyUnread,
        filters.showClosed != default.showClosed,
        filters.period != default.period,
        filters.channels.isNotEmpty(),
    ).count { it }
}

/**
 * Aplica os filtros e a busca à lista de leads. MINE = atendente é o usuário logado; QUEUE = sem
 * atendente; encerrados só com showClosed; o período conta dias de calendário a partir de hoje.
 */
internal fun filterLeads(
    leads: List<InboxLead>,
    filters: InboxFilterState,
    query: String,
    manualUnread: Set<Int>,
    adminId: Int?,
): List<InboxLead> {
    // The query is trimmed and lowercased once, and each field is lowercased before the substring
    // test. Matching therefore ignores case but not accents.
    val q = query.trim().lowercase()
    val zone = ZoneId.systemDefault()
    // With a period, cutoff is the start of the day (days - 1) days back in the device zone, so
    // today is included. For example, days = 7 on a Friday gives the previous Saturday at 00:00.
    // Null days means no period limit.
    val cutoff = filters.period.days?.let { LocalDate.now(zone).minusDays(it - 1).atStartOfDay(zone).toInstant() }
    return leads.filter { lead ->
        val ownerOk = when (filters.ownerSegment) {
            InboxOwnerSegment.ALL -> true
            // MINE needs a known admin id; without auth no lead passes. QUEUE keeps only leads
            // with no attendant.
            InboxOwnerSegment.MINE -> adminId != null && lead.atendenteUserId == adminId
            InboxOwnerSegment.QUEUE -> lead.atendenteUserId == null
        }
        val unreadOk = !filters.onlyUnread || isLeadUnread(lead, manualUnread)
        // Closed attendances are hidden unless showClosed is set. Open ones always pass this
        // check.
        val closedOk = filters.showClosed || !lead.attendanceClosed
        // With a period set, a lead whose lastMessageAt is null or fails to parse is dropped,
        // because the let yields null and null == true is false. A message exactly at cutoff is
        // kept, since it is not before it.
        val periodOk = cutoff == null || parseServerInstant(lead.lastMessageAt)?.let { !it.isBefore(cutoff) } == true
        // Channel matching is exact and case-sensitive. A lead with a null source fails as soon as
        // any channel is selected.
        val channelOk = filters.channels.isEmpty() || lead.source in filters.channels
        // A lead passes when any of the five fields contains the query. Null fields never match.
        val queryOk = q.isEmpty() || listOf(lead.name, lead.phone, lead.email, lead.displayDealName, lead.dealName)
            .any { it?.lowercase()?.contains(q) == true }
        // Every condition must hold, so each filter narrows the list further.
        ownerOk && unreadOk && closedOk && periodOk && channelOk && queryOk
    }
}

@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun InboxFilterSheet(
    filters: androidx.compose.runtime.MutableState<InboxFilterState>,
    channels: List<String>,
    onDismiss: () -> Unit,
) {
    // O rascunho começa nos filtros atuais e só vale ao aplicar.
    val draft = remember { mutableStateOf(filters.value) }
    // Dismissing by swipe or tap outside calls onDismiss without applying, so the draft is
    // discarded.
    ModalBottomSheet(onDismissRequest = onDismiss, containerColor = Paper0) {
        Column(
            modifier = Modifier.fillMaxWidth().verticalScroll(rememberScrollState()).padding(horizontal = 20.dp, vertical = 8.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            Text("Filtros", color = Ink900, fontSize = 18.sp, fontWeight = FontWeight.Bold, fontFamily = IqSansFontFamily)

            FilterSectionTitle("Responsável")
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                // The segment chips, switches, period chips and channel chips all write only to
                // the draft. The inbox keeps the old filters until Aplicar.
                FilterChip(
                    selected = draft.value.ownerSegment == InboxOwnerSegment.ALL,
                    onClick = SelectAllSegmentAction(draft),
                    label = { Text(InboxOwnerSegment.ALL.label) },
                )
                FilterChip(
                    selected = draft.value.ownerSegment == InboxOwnerSegment.MINE,
                    onClick = SelectMineSegmentAction(draft),
                    label = { Text(InboxOwnerSegment.MINE.label) },
                )
                FilterChip(
                    selected = draft.value.ownerSegment == InboxOwnerSegment.QUEUE,
                    onClick = SelectQueueSegmentAction(draft),
                    label = { Text(InboxOwnerSegment.QUEUE.label) },
                )
            }

            FilterSwitchRow("Somente não lidas", draft.value.onlyUnread, OnlyUnreadChangeAction(draft))
            FilterSwitchRow("Mostrar encerradas", draft.value.showClosed, ShowClosedChangeAction(draft))

            FilterSectionTitle("Período")
            FlowRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                // One chip per InboxPeriod entry, in declaration order. At most one is selected
                // because the draft holds a single period.
                InboxPeriod.entries.forEach { period ->
                    FilterChip(
                        selected = draft.value.period == period,
                        onClick = PeriodSelectAction(period, draft),
                        label = { Text(period.label) },
                    )
                }
            }

            // The section is left out when no lead has a non-blank source and no channel is
            // selected.
            if (channels.isNotEmpty()) {
                FilterSectionTitle("Canais")
                FlowRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    channels.forEach { channel ->
                        val active = channel in draft.value.channels
                        FilterChip(
                            selected = active,
                            onClick = ChannelToggleAction(active, channel, draft),
                            label = { Text(channel) },
                        )
                    }
                }
            }

            Row(
                modifier = Modifier.fillMaxWidth().padding(vertical = 8.dp),
                horizontalArrangement = Arrangement.spacedBy(12.dp),
            ) {
                // Limpar skips the draft and resets the saved filters directly.
                // ResetFilters(filters) builds the action and the trailing () runs it at once;
                // then the sheet closes.
                OutlinedButton(
                    onClick = ClearFilterAction(onClear = { ResetFilters(filters)(); onDismiss() }),
                    modifier = Modifier.weight(1f),
                ) { Text("Limpar") }
                // Aplicar writes the draft value into the saved filters and then closes the sheet,
                // so the inbox recomposes with the new filter set.
                Button(
                    onClick = ApplyFilterAction(onApply = { filters.value = it; onDismiss() }, draftState = draft),
                    modifier = Modifier.weight(1f),
                    colors = ButtonDefaults.buttonColors(containerColor = Brand600),
                ) { Text("Aplicar") }
            }
        }
    }
}

@Composable
private fun FilterSectionTitle(text: String) {
    Text(text, color = Ink500, fontSize = 13.sp, fontWeight = FontWeight.SemiBold, fontFamily = IqSansFontFamily)
}

@Composable
private fun FilterSwitchRow(label: String, checked: Boolean, onCheckedChange: (Boolean) -> Unit) {
    Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
        Text(label, color = Ink900, fontSize = 15.sp, fontFamily = IqSansFontFamily, modifier = Modifier.weight(1f))
        Switch(checked = checked, onCheckedChange = onCheckedChange)
    }
}

/**
 * Linha da caixa de entrada: avatar, nome, última mensagem, hora e marca de não lida. Toque abre;
 * toque longo ou o menu oferecem "Marcar como não lida".
 */
@Composable
internal fun ConversationRow(
    lead: InboxLead,
    unread: Boolean,
    onClick: () -> Unit,
    onMarkUnread: () -> Unit = ConversationRowMarkUnreadNoOp,
) {
    // Menu flag for this row only. It is set by a long press or the dots button, and cleared on
    // dismiss or after the item is chosen.
    var menuOpen by remember { mutableStateOf(false) }
    // The title falls back from a non-blank name to a non-blank phone to the id. For example, a
    // blank name and a null phone give "Lead #12" for id 12.
    val title = lead.name?.takeIf { it.isNotBlank() } ?: lead.phone?.takeIf { it.isNotBlank() } ?: "Lead #${lead.id}"
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .combinedClickable(onClick = onClick, onLongClick = { menuOpen = true })
            .padding(start = 16.dp, top = 10.dp, bottom = 10.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Box(
            modifier = Modifier.size(44.dp).background(Brand50, CircleShape),
            contentAlignment = Alignment.Center,
        ) {
            // The avatar letter is the title's first character, so the id fallback always shows
            // "L".
            Text(title.take(1).uppercase(), color = Brand700, fontWeight = FontWeight.Bold, fontFamily = IqSansFontFamily)
        }
        Spacer(Modifier.width(12.dp))
        Column(Modifier.weight(1f)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                // weight with fill = false lets a long name shrink with an ellipsis without
                // stretching, so the Encerrado tag stays right after the name.
                Text(
                    text = title,
                    color = Ink900,
                    fontSize = 15.sp,
                    fontWeight = if (unread) FontWeight.Bold else FontWeight.SemiBold,
                    fontFamily = IqSansFontFamily,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                    modifier = Modifier.weight(1f, fill = false),
                )
                if (lead.attendanceClosed) {
                    Text(
                        "Encerrado",
                        color = Ink400,
                        fontSize = 10.5.sp,
                        fontFamily = IqSansFontFamily,
                        modifier = Modifier.padding(start = 6.dp).background(Paper100, RoundedCornerShape(6.dp)).padding(horizontal = 6.dp, vertical = 1.dp),
                    )
                }
            }
            Text(
                text = lead.lastMessageText.orEmpty(),
                color = if (unread) Ink900 else Ink400,
                fontSize = 13.5.sp,
                fontWeight = if (unread) FontWeight.Medium else FontWeight.Normal,
                fontFamily = IqSansFontFamily,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
        }
        Column(horizontalAlignment = Alignment.End, modifier = Modifier.padding(start = 8.dp)) {
            Text(shortTimestamp(lead.lastMessageAt), color = if (unread) Brand600 else Ink300, fontSize = 11.sp, fontFamily = IqMonoFontFamily)
            // The unread dot and the brand-coloured time both follow the unread flag passed in by
            // the caller, not any field of the lead.
            if (unread) {
                Box(Modifier.padding(top = 6.dp).size(10.dp).background(Brand600, CircleShape))
            }
        }
        Box {
            IconButton(onClick = { menuOpen = true }) {
                Icon(TablerIcons.DotsVertical, "Mais opções", Modifier.size(18.dp), Ink400)
            }
            DropdownMenu(expanded = menuOpen, onDismissRequest = { menuOpen = false }) {
                // Closes the menu first, then calls onMarkUnread, so the menu does not stay open
                // while the callback runs.
                DropdownMenuItem(
                    text = { Text("Marcar como não lida") },
                    onClick = {
                        menuOpen = false
                        onMarkUnread()
                    },
                )
            }
        }
    }
    // Emitted after the Row, not inside it. The 72.dp inset equals 16 padding + 44 avatar + 12
    // spacer, so the divider lines up under the text column.
    HorizontalDivider(color = Line, modifier = Modifier.padding(start = 72.dp))
}

// ── Ajustes ──

@Composable
private fun SettingsScreen(
    authState: AuthState?,
    state: MessengerUiState,
    onBack: () -> Unit,
    onPushToggle: (Boolean) -> Unit,
    onPushSync: () -> Unit,
    onTestPush: () -> Unit,
    onLogout: () -> Unit,
    onOpenAgencyPicker: () -> Unit,
    bottomBar: @Composable () -> Unit,
) {
    // O interruptor segue o status do servidor; volta a ele a cada novo status.
    val pushEnabled = remember(state.pushStatus) { mutableStateOf((state.pushStatus?.myMobileDevices ?: 0) > 0) }
    val admin = authState?.admin
    Scaffold(
        topBar = {
            Row(
                modifier = Modifier.fillMaxWidth().padding(horizontal = 4.dp, vertical = 8.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                IconButton(onClick = onBack, content = Singletons.backIcon)
                Text("Ajustes", color = Ink900, fontSize = 20.sp, fontWeight = FontWeight.ExtraBold, fontFamily = IqSansFontFamily)
            }
        },
        bottomBar = bottomBar,
        containerColor = Paper0,
    ) { padding ->
        Column(Modifier.fillMaxSize().padding(padding).verticalScroll(rememberScrollState())) {
            SettingsSectionTitle("Empresa")
            // Each rows object is invoked with this Column's scope as receiver, so its rows lay
            // out in the same scrolling column. hasMultipleAgencies is true only for more than one
            // agency; a missing auth state or agency list counts as zero.
            with(
                SettingsAgencyRows(
                    agencyName = authState?.agency?.name.orEmpty(),
                    hasMultipleAgencies = (authState?.agencies?.size ?: 0) > 1,
                    onOpenAgencyPicker = onOpenAgencyPicker,
                ),
            ) { this@Column.invoke() }

            SettingsSectionTitle("Conta")
            with(SettingsAdminRows(displayName = admin?.name.orEmpty(), admin = admin)) { this@Column.invoke() }

            SettingsSectionTitle("Notificações")
            // The switch uses the local pushEnabled copy, which holds the user's toggle until a
            // new pushStatus rebuilds it from myMobileDevices > 0.
            with(SettingsPushRowContent(pushEnabled, onPushToggle)) { this@Column.invoke() }
            PushStatusText(state)
            Row(
                modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 8.dp),
                horizontalArrangement = Arrangement.spacedBy(12.dp),
            ) {
                // Sync is disabled while the status loads, and the test button while a test push
                // is running. A second tap cannot start another request that the UI already shows
                // as running.
                OutlinedButton(
                    onClick = onPushSync,
                    enabled = !state.isPushStatusLoading,
                    modifier = Modifier.weight(1f),
                ) { Text("Sincronizar") }
                OutlinedButton(
                    onClick = onTestPush,
                    enabled = !state.isTestingPush,
                    modifier = Modifier.weight(1f),
                ) { Text(if (state.isTestingPush) "Enviando..." else "Testar push") }
            }

            Spacer(Modifier.heightIn(min = 16.dp))
            Button(
                onClick = SettingsLogoutAction(onLogout),
                modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 8.dp),
                colors = ButtonDefaults.buttonColors(containerColor = Danger),
                content = { Singletons.logoutLabel() },
            )
        }
    }
}

@Composable
private fun SettingsSectionTitle(text: String) {
    Text(
        text.uppercase(),
        color = Ink400,
        fontSize = 11.sp,
        fontWeight = FontWeight.SemiBold,
        fontFamily = IqMonoFontFamily,
        modifier = Modifier.padding(start = 16.dp, end = 16.dp, top = 20.dp, bottom = 4.dp),
    )
}

@Composable
private fun PushStatusText(state: MessengerUiState) {
    val status = state.pushStatus
    // Branch order matters: loading wins over a stale status, and a missing status is reported
    // before configuration is checked. For example, mobileConfigured false with a null error reads
    // "...não configurado no servidor."
    val text = when {
        state.isPushStatusLoading -> "Consultando status do push..."
        status == null -> "Status do push indisponível."
        !status.mobileConfigured -> "Push nativo não configurado no servidor" +
            (status.mobileConfigError?.let { ": $it" } ?: ".")
        else -> "Dispositivos ativos: ${status.myMobileDevices} neste usuário, ${status.mobileDevices} no total."
    }
    Column(Modifier.padding(horizontal = 16.dp)) {
        Text(text, color = Ink500, fontSize = 12.sp, fontFamily = IqMonoFontFamily)
        // The status message appears inline here as well as in the snackbar that MessengerApp
        // shows while settings is open.
        state.statusMessage?.let {
            Text(it, color = Ink400, fontSize = 12.sp, fontFamily = IqMonoFontFamily, modifier = Modifier.padding(top = 4.dp))
        }
    }
}

/**
 * Linha de ajustes: ícone, rótulo e valor; clicável (com seta) quando clickable.
 */
@Composable
internal fun SettingsRow(
    icon: ImageVector,
    label: String,
    value: String,
    clickable: Boolean = false,
    onClick: () -> Unit = SettingsRowClickNoOp,
) {
    // The click modifier is added only when clickable is true, so onClick is ignored otherwise. It
    // comes before the padding, so the whole row, padding included, responds to taps.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .then(if (clickable) Modifier.clickable(onClick = onClick) else Modifier)
            .heightIn(min = 56.dp)
            .padding(horizontal = 16.dp, vertical = 13.dp),
        horizontalArrangement = Arrangement.spacedBy(14.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Icon(icon, null, Modifier.size(20.dp), Ink500)
        Text(label, color = Ink900, fontSize = 15.sp, fontWeight = FontWeight.Medium, fontFamily = IqSansFontFamily, modifier = Modifier.weight(1f))
        // An empty value omits the value text, leaving the label to fill the row up to the
        // optional chevron.
        if (value.isNotEmpty()) {
            Text(value, color = Ink400, fontSize = 13.sp, fontFamily = IqSansFontFamily, maxLines = 1, overflow = TextOverflow.Ellipsis)
        }
        if (clickable) {
            Icon(TablerIcons.ChevronRight, null, Modifier.size(18.dp), Ink300)
        }
    }
}

// ── Visualizador de imagem ──

@Composable
private fun ImageViewerOverlay(url: String, caption: String?, onClose: () -> Unit) {
    val uriHandler = LocalUriHandler.current
    Box(
        Modifier
            .fillMaxSize()
            .background(Color.Black)
            // Consome os toques para não chegarem à tela de baixo.
            .clickable(onClick = ImageViewerTapNoOp),
    ) {
        // Fit shows the whole image, letterboxed on black. Any non-null caption, even a blank one,
        // becomes the content description, with "Imagem" as the fallback.
        AsyncImage(
            model = url,
            contentDescription = caption ?: "Imagem",
            contentScale = ContentScale.Fit,
            modifier = Modifier.fillMaxSize().align(Alignment.Center),
        )
        // Placed after the image, so the close and download buttons draw on top and receive taps
        // before the consuming background.
        Row(
            modifier = Modifier.fillMaxWidth().align(Alignment.TopCenter).padding(8.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            IconButton(onClick = onClose, content = Singletons.imageViewerCloseIcon)
            Spacer(Modifier.weight(1f))
            // Opens the image URL through the platform URI handler. runCatching discards any
            // exception openUri throws, so a failed open leaves the viewer as it was.
            IconButton(onClick = { runCatching { uriHandler.openUri(url) } }, content = Singletons.imageDownloadIcon)
        }
        // The caption bar appears only for a non-blank caption, drawn over the image's bottom edge
        // on a half-transparent black band.
        caption?.takeIf { it.isNotBlank() }?.let {
            Text(
                it,
                color = Paper0,
                fontSize = 14.sp,
                fontFamily = IqSansFontFamily,
                modifier = Modifier.align(Alignment.BottomCenter).fillMaxWidth().background(Color.Black.copy(alpha = 0.5f)).padding(16.dp),
            )
        }
    }
}

// ── Barra inferior ──

/** Ícone da barra inferior com a contagem de não lidas (oculta quando zero). */
@Composable
internal fun BadgedNavIcon(icon: ImageVector, unreadCount: Int) {
    BadgedBox(
        badge = {
            if (unreadCount > 0) {
                Badge(containerColor = Brand600, contentColor = Paper0) {
                    // Counts above 99 are capped, and the badge only exists for positive counts.
                    // For example, 150 shows "99+", while 0 or a negative count shows no badge.
                    Text(if (unreadCount > 99) "99+" else unreadCount.toString(), fontSize = 10.sp)
                }
            }
        },
    ) {
        Icon(icon, null, Modifier.size(22.dp))
    }
}

/**
 * Barra inferior comum: Conversas, Grupos e Suporte (com contagem de não lidas), Copilot quando
 * habilitado, e Ajustes. selectedTab é um dos NAV_*.
 */
@Composable
internal fun IqBottomNav(
    selectedTab: Int,
    groupsUnread: Int,
    supportUnread: Int,
    copilotEnabled: Boolean,
    onOpenConversations: () -> Unit,
    onOpenGroups: () -> Unit = ::IqBottomNavFirstNoOp,
    onOpenSupport: () -> Unit = ::IqBottomNavSecondNoOp,
    onOpenCopilot: () -> Unit = ::IqBottomNavThirdNoOp,
    onOpenSettings: () -> Unit = ::IqBottomNavFourthNoOp,
) {
    // One color set is shared by every item, so all tabs highlight the same way.
    val colors = NavigationBarItemDefaults.colors(
        selectedIconColor = Brand600,
        selectedTextColor = Brand600,
        indicatorColor = Brand50,
        unselectedIconColor = Ink400,
        unselectedTextColor = Ink400,
    )
    NavigationBar(containerColor = Paper0) {
        NavigationBarItem(
            selected = selectedTab == NAV_CONVERSATIONS,
            onClick = onOpenConversations,
            icon = Singletons.conversationsTabIcon,
            label = Singletons.conversationsTabLabel,
            colors = colors,
        )
        NavigationBarItem(
            selected = selectedTab == NAV_GROUPS,
            onClick = onOpenGroups,
            icon = { IqBottomNavGroupsIcon(groupsUnread) },
            label = Singletons.groupsTabLabel,
            colors = colors,
        )
        NavigationBarItem(
            selected = selectedTab == NAV_SUPPORT,
            onClick = onOpenSupport,
            icon = { IqBottomNavSupportIcon(supportUnread) },
            label = Singletons.supportTabLabel,
            colors = colors,
        )
        // When disabled the Copilot item is not composed at all. The bar then has four items, and
        // NAV_COPILOT never shows as selected.
        if (copilotEnabled) {
            NavigationBarItem(
                selected = selectedTab == NAV_COPILOT,
                onClick = onOpenCopilot,
                icon = Singletons.copilotTabIcon,
                label = Singletons.copilotTabLabel,
                colors = colors,
            )
        }
        // Settings is always the last item, whether or not Copilot is shown before it.
        NavigationBarItem(
            selected = selectedTab == NAV_SETTINGS,
            onClick = onOpenSettings,
            icon = Singletons.settingsTabIcon,
            label = Singletons.settingsTabLabel,
            colors = colors,
        )
    }
}
