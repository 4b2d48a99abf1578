/*
 * Drives a messenger screen with an inbox list, one open conversation and the sheets around it,
 * all held in one immutable MessengerUiState inside a StateFlow. Every action replaces that state
 * through copy, and network work runs in viewModelScope coroutines that report back through Result
 * callbacks. onSessionChanged picks the agency, then loads the inbox and push status and connects
 * realtime. Selecting a lead loads its conversation, marks it read and subscribes the realtime
 * channel for it, and realtime events call back into refreshInbox and refreshConversation. Results
 * that arrive after the user switched leads are dropped by comparing selectedLeadId, and text or
 * media sends show an optimistic bubble keyed by a random localId until the server page replaces
 * it or it is flagged failed.
 */
package br.com.mivolin.messenger.messenger

import android.net.Uri
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import br.com.mivolin.messenger.auth.AuthState
import br.com.mivolin.messenger.core.network.RealtimeClient
import br.com.mivolin.messenger.push.PushRepository
import java.net.SocketTimeoutException
import java.time.Instant
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * realtimeClient and unreadStore default to null, and every use of them goes through a safe call
 * or an early return. Without them the screen runs with no live updates and no stored unread
 * marks.
 */
class MessengerViewModel(
    private val repository: MessengerRepository,
    private val pushRepository: PushRepository,
    private val realtimeClient: RealtimeClient? = null,
    private val unreadStore: InboxUnreadStore? = null,
) : ViewModel() {
    /**
     * Seeds manualUnread from the store's snapshot so lead ids already marked unread show at once;
     * without a store the set starts empty.
     */
    private val _uiState = MutableStateFlow(
        MessengerUiState(manualUnread = unreadStore?.snapshot() ?: emptySet()),
    )
    val uiState: StateFlow<MessengerUiState> = _uiState.asStateFlow()

    /**
     * Each signed-out case resets to a fresh state that keeps only manualUnread and disconnects
     * realtime. A session for the agency already loaded does nothing, so repeated emissions of the
     * same session don't refetch. A new agency resets everything and starts loading.
     */
    fun onSessionChanged(authState: AuthState?) {
        if (authState == null || !authState.authenticated) {
            _uiState.value = MessengerUiState(manualUnread = unreadStore?.snapshot() ?: emptySet())
            realtimeClient?.disconnect()
            return
        }

        // An authenticated session with no effective agency is treated the same as signed out.
        val agencyId = authState.effectiveAgencyId ?: run {
            _uiState.value = MessengerUiState(manualUnread = unreadStore?.snapshot() ?: emptySet())
            realtimeClient?.disconnect()
            return
        }
        // Example: agency 5 arriving twice is a no-op the second time. Agency 5 followed by agency
        // 7 discards 5's leads, messages and caches and reloads for 7.
        if (_uiState.value.currentAgencyId != agencyId) {
            _uiState.value = MessengerUiState(
                currentAgencyId = agencyId,
                isBusy = true,
                manualUnread = unreadStore?.snapshot() ?: emptySet(),
            )
            // The reset happens before these calls, so refreshInbox and the realtime callbacks
            // work on the new agency's empty state rather than the old one.
            refreshInbox()
            refreshPushStatus()
            connectRealtime(agencyId)
        }
    }

    // ── Não lidas manuais ──
    fun markLeadUnread(leadId: Int) {
        // Adding to a Set makes marking the same lead twice harmless. selectLead and each
        // successful conversation load remove the mark again.
        unreadStore?.markUnread(leadId)
        _uiState.update { it.copy(manualUnread = it.manualUnread + leadId) }
    }

    // ── Tempo real ──
    private fun connectRealtime(agencyId: Int) {
        // Inbox events reload the whole list. Each time the connection comes up, the inbox is
        // reloaded, and so is the open conversation if there is one. isRealtimeConnected mirrors
        // the last reported connection state.
        val client = realtimeClient ?: return
        client.connect(
            agencyId = agencyId,
            onInboxEvent = { refreshInbox() },
            onConnectionChange = { connected ->
                _uiState.update { it.copy(isRealtimeConnected = connected) }
                if (connected) {
                    refreshInbox()
                    if (_uiState.value.selectedLeadId != null) refreshConversation()
                }
            },
        )
    }

    /**
     * Returns quietly without a client or an agency. Otherwise it hands the client the agency and
     * lead, which may be null, with a callback that reloads whatever conversation is selected when
     * an event fires.
     */
    private fun syncRealtimeConversation(agencyId: Int?, leadId: Int?) {
        val client = realtimeClient ?: return
        val aId = agencyId ?: return
        client.subscribeConversation(aId, leadId) { refreshConversation() }
    }

    /**
     * Each call launches its own coroutine with no deduplication, so overlapping refreshes can run
     * and the last to finish sets the list. A failure leaves the previous leads in place and only
     * sets errorMessage.
     */
    fun refreshInbox() {
        viewModelScope.launch {
            _uiState.update { it.copy(isBusy = true, errorMessage = null) }
            repository.fetchInboxLeads()
                .onSuccess { leads ->
                    _uiState.update {
                        // Mantém a seleção só se o lead ainda está na caixa de entrada.
                        val selectedId = it.selectedLeadId?.takeIf { selected ->
                            leads.any { lead -> lead.id == selected }
                        }
                        it.copy(
                            leads = leads,
                            selectedLeadId = selectedId,
                            isBusy = false,
                            errorMessage = null,
                        )
                    }
                    // Reads the selection kept by the update above. Example: lead 12 selected and
                    // the new list has no 12, so the selection becomes null and nothing reloads.
                    // If 12 is still there, its conversation reloads silently without the loading
                    // status.
                    _uiState.value.selectedLeadId?.let { loadConversation(it, silent = true) }
                }
                .onFailure { throwable ->
                    _uiState.update {
                        // The fallback text is used only when the throwable carries no message.
                        it.copy(
                            isBusy = false,
                            errorMessage = throwable.message ?: "Falha ao carregar conversas.",
                        )
                    }
                }
        }
    }

    /**
     * Any media upload still running is cancelled before switching. All per-conversation panels,
     * drafts and errors are reset so nothing from the previous lead leaks into the new one.
     */
    fun selectLead(leadId: Int) {
        cancelMediaUpload()
        // Opening a lead clears its manual unread mark in both the store and the state.
        // loadConversation clears it again after a successful load.
        unreadStore?.clearUnread(leadId)
        _uiState.update {
            it.copy(
                selectedLeadId = leadId,
                messages = emptyList(),
                selectedConversationId = null,
                errorMessage = null,
                isAttachSheetOpen = false,
                stagedMedia = null,
                mediaError = null,
                isTemplateSheetOpen = false,
                templateFillDraft = null,
                templateSendError = null,
                isIqReplyOpen = false,
                iqReplySuggestions = emptyList(),
                iqReplyError = null,
                manualUnread = it.manualUnread - leadId,
            )
        }
        // The load is non-silent: it shows the busy flag and the loading status while the message
        // list is empty.
        loadConversation(leadId)
    }

    /**
     * Unlike selectLead, this also closes the contact card and the conversation menu, and leaves
     * manualUnread untouched.
     */
    fun closeConversation() {
        cancelMediaUpload()
        _uiState.update {
            it.copy(
                selectedLeadId = null,
                messages = emptyList(),
                selectedConversationId = null,
                errorMessage = null,
                isContactCardOpen = false,
                isConversationMenuOpen = false,
                isAttachSheetOpen = false,
                stagedMedia = null,
                mediaError = null,
                isTemplateSheetOpen = false,
                templateFillDraft = null,
                templateSendError = null,
                isIqReplyOpen = false,
                iqReplySuggestions = emptyList(),
                iqReplyError = null,
            )
        }
        // Calls the same subscription as loadConversation but with a null lead, after
        // selectedLeadId has already been cleared.
        syncRealtimeConversation(_uiState.value.currentAgencyId, null)
    }

    // ── Configurações / visualizador de imagem / cartão de contato ──
    fun openSettings() = _uiState.update { it.copy(isSettingsOpen = true) }
    fun closeSettings() = _uiState.update { it.copy(isSettingsOpen = false) }

    fun openImageViewer(url: String, caption: String?) {
        _uiState.update { it.copy(imageViewerUrl = url, imageViewerCaption = caption) }
    }
    fun closeImageViewer() = _uiState.update { it.copy(imageViewerUrl = null, imageViewerCaption = null) }
    /**
     * Opening the contact card also closes the conversation menu in the same update.
     */
    fun openContactCard() = _uiState.update { it.copy(isContactCardOpen = true, isConversationMenuOpen = false) }
    fun closeContactCard() = _uiState.update { it.copy(isContactCardOpen = false) }

    // ── Menu de conversa ──
    fun openConversationMenu() = _uiState.update { it.copy(isConversationMenuOpen = true) }
    fun closeConversationMenu() = _uiState.update { it.copy(isConversationMenuOpen = false) }

    // ── Ações de atendimento (encerrar / reabrir / etapa) ──
    private fun runAttendanceAction(
        errorMessage: String,
        action: suspend () -> Result<*>,
    ) {
        // Shared runner for close and reopen. It closes the menu and raises the running flag
        // before calling the action, and ignores the Result's value. On success it reloads the
        // inbox; on failure it shows the throwable's message or the given fallback.
        viewModelScope.launch {
            _uiState.update {
                it.copy(
                    isConversationMenuOpen = false,
                    isAttendanceActionRunning = true,
                    attendanceActionError = null,
                )
            }
            action()
                .onSuccess {
                    _uiState.update { it.copy(isAttendanceActionRunning = false) }
                    refreshInbox()
                }
                .onFailure { throwable ->
                    _uiState.update {
                        it.copy(
                            isAttendanceActionRunning = false,
                            attendanceActionError = throwable.message ?: errorMessage,
                        )
                    }
                }
        }
    }

    /**
     * Does nothing when no lead is selected; the lead id is captured before the coroutine starts.
     */
    fun closeAttendance() {
        val leadId = _uiState.value.selectedLeadId ?: return
        runAttendanceAction("Falha ao encerrar a conversa.") { repository.closeAttendance(leadId) }
    }

    fun reopenAttendance() {
        val leadId = _uiState.value.selectedLeadId ?: return
        runAttendanceAction("Falha ao reabrir a conversa.") { repository.reopenClosure(leadId) }
    }

    /**
     * Closes the card and menu so only the selector shows. Stages are fetched only while the
     * cached list is empty, so a failed or empty fetch is retried on the next open.
     */
    fun openStageSelector() {
        _uiState.update {
            it.copy(
                isContactCardOpen = false,
                isConversationMenuOpen = false,
                isStageSelectorOpen = true,
                stageError = null,
            )
        }
        if (_uiState.value.stages.isEmpty()) loadStages()
    }

    fun closeStageSelector() = _uiState.update { it.copy(isStageSelectorOpen = false, stageError = null) }

    private fun loadStages() {
        viewModelScope.launch {
            _uiState.update { it.copy(isLoadingStages = true) }
            repository.fetchPipelineStages()
                .onSuccess { stages -> _uiState.update { it.copy(isLoadingStages = false, stages = stages) } }
                .onFailure { t -> _uiState.update { it.copy(isLoadingStages = false, stageError = t.message ?: "Falha ao carregar etapas do funil.") } }
        }
    }

    /**
     * On success the selector closes and the inbox reloads. On failure it stays open with
     * stageError set, so the user can pick again.
     */
    fun changeStage(stageId: Int) {
        val leadId = _uiState.value.selectedLeadId ?: return
        viewModelScope.launch {
            _uiState.update { it.copy(isChangingStage = true, stageError = null) }
            repository.changeLeadStage(leadId, stageId)
                .onSuccess {
                    _uiState.update { it.copy(isStageSelectorOpen = false, isChangingStage = false) }
                    refreshInbox()
                }
                .onFailure { t ->
                    _uiState.update {
                        it.copy(isChangingStage = false, stageError = t.message ?: "Falha ao mudar a etapa.")
                    }
                }
        }
    }

    // ── Transferir atendimento / modelos / resposta da IQ ──
    fun openTransferSelector() {
        _uiState.update {
            it.copy(
                isContactCardOpen = false,
                isConversationMenuOpen = false,
                isTransferSelectorOpen = true,
                transferError = null,
            )
        }
        // Same lazy loading as stages. The list is cached after filtering, so an agency whose
        // targets are all inactive refetches on every open.
        if (_uiState.value.transferTargets.isEmpty()) loadTransferTargets()
    }

    fun closeTransferSelector() = _uiState.update { it.copy(isTransferSelectorOpen = false, transferError = null) }

    private fun loadTransferTargets() {
        viewModelScope.launch {
            _uiState.update { it.copy(isLoadingTransferTargets = true) }
            repository.fetchTransferTargets()
                .onSuccess { targets ->
                    _uiState.update {
                        // Only active targets are kept; inactive ones never reach the UI.
                        it.copy(
                            isLoadingTransferTargets = false,
                            transferTargets = targets.filter { target -> target.active },
                        )
                    }
                }
                .onFailure { t ->
                    _uiState.update {
                        it.copy(
                            isLoadingTransferTargets = false,
                            transferError = t.message ?: "Falha ao carregar atendentes.",
                        )
                    }
                }
        }
    }

    /**
     * Works like runAttendanceAction but on the transfer selector. Success closes the selector and
     * reloads the inbox; failure keeps it open with transferError set.
     */
    private fun runTransferAction(
        errorMessage: String,
        action: suspend () -> Result<*>,
    ) {
        viewModelScope.launch {
            _uiState.update { it.copy(isTransferring = true, transferError = null) }
            action()
                .onSuccess {
                    _uiState.update { it.copy(isTransferSelectorOpen = false, isTransferring = false) }
                    refreshInbox()
                }
                .onFailure { throwable ->
                    _uiState.update {
                        it.copy(isTransferring = false, transferError = throwable.message ?: errorMessage)
                    }
                }
        }
    }

    /** Pegar atendimento: transfere para o próprio usuário. */
    fun assignAttendanceToMe() {
        // The lead id is read before the coroutine starts, so switching leads afterwards doesn't
        // redirect the action.
        val leadId = _uiState.value.selectedLeadId ?: return
        runTransferAction("Falha ao atribuir o atendimento.") { repository.assignToMe(leadId) }
    }

    fun transferAttendanceTo(attendantUserId: Int) {
        val leadId = _uiState.value.selectedLeadId ?: return
        runTransferAction("Falha ao transferir o atendimento.") {
            repository.transferTo(leadId, attendantUserId)
        }
    }

    /**
     * Opening the template sheet closes the attach sheet. Templates load only while the cached
     * list is empty.
     */
    fun openTemplateSheet() {
        _uiState.update { it.copy(isAttachSheetOpen = false, isTemplateSheetOpen = true, templatesError = null) }
        if (_uiState.value.templates.isEmpty()) loadTemplates()
    }

    fun closeTemplateSheet() = _uiState.update {
        it.copy(isTemplateSheetOpen = false, templatesError = null)
    }

    private fun loadTemplates() {
        viewModelScope.launch {
            _uiState.update { it.copy(isLoadingTemplates = true) }
            repository.fetchWhatsAppTemplates()
                .onSuccess { templates ->
                    _uiState.update {
                        // The status is trimmed and lowercased before comparing. Example: "
                        // APPROVED " is kept, while "pending" and a null status are dropped.
                        it.copy(
                            isLoadingTemplates = false,
                            templates = templates.filter { template ->
                                template.status?.trim()?.lowercase() == "approved"
                            },
                        )
                    }
                }
                .onFailure { t ->
                    _uiState.update {
                        it.copy(
                            isLoadingTemplates = false,
                            templatesError = t.message ?: "Falha ao carregar modelos de WhatsApp.",
                        )
                    }
                }
        }
    }

    fun selectTemplate(template: WhatsAppMessageTemplate) {
        // The draft starts with one empty string per variable. Example: a count of 3 gives ["",
        // "", ""], and a count of 0 gives an empty list.
        val count = countTemplateVariables(template.bodyText)
        _uiState.update {
            it.copy(
                templateFillDraft = TemplateFillDraft(
                    template = template,
                    variableCount = count,
                    values = List(count) { "" },
                ),
                templateSendError = null,
            )
        }
    }

    fun closeTemplateFill() = _uiState.update { it.copy(templateFillDraft = null, templateSendError = null) }

    fun updateTemplateFillValue(index: Int, value: String) {
        _uiState.update {
            val draft = it.templateFillDraft
            // With no draft, or an index outside the value list, the lambda returns the current
            // state unchanged.
            if (draft == null || index !in draft.values.indices) return@update it
            // The list is copied before the write so the previous draft and state stay unchanged.
            val updated = draft.values.toMutableList().also { values -> values[index] = value }
            it.copy(templateFillDraft = draft.copy(values = updated))
        }
    }

    fun sendSelectedTemplate() {
        val leadId = _uiState.value.selectedLeadId ?: return
        val draft = _uiState.value.templateFillDraft ?: return
        // Returns unless the draft reports itself complete, before any coroutine or busy flag
        // starts.
        if (!draft.isComplete) return
        viewModelScope.launch {
            _uiState.update { it.copy(isSendingTemplate = true, templateSendError = null) }
            // A template with no variables sends null instead of an empty list.
            val values = draft.values.takeIf { draft.variableCount > 0 }
            repository.sendTemplate(leadId, draft.template.id, values)
                .onSuccess {
                    _uiState.update {
                        it.copy(isTemplateSheetOpen = false, templateFillDraft = null, isSendingTemplate = false)
                    }
                    // Both the inbox and the conversation reload. refreshConversation reads
                    // whichever lead is selected when the send completes.
                    refreshInbox()
                    refreshConversation()
                }
                .onFailure { t ->
                    _uiState.update {
                        it.copy(isSendingTemplate = false, templateSendError = t.message ?: "Falha ao enviar o modelo.")
                    }
                }
        }
    }

    /**
     * Opening the panel always clears old suggestions and starts a fresh fetch. No lead selected
     * means nothing opens.
     */
    fun openIqReplyPanel() {
        val leadId = _uiState.value.selectedLeadId ?: return
        _uiState.update {
            it.copy(
                isIqReplyOpen = true,
                iqReplySuggestions = emptyList(),
                isLoadingIqReply = true,
                iqReplyError = null,
            )
        }
        viewModelScope.launch {
            repository.fetchIqReplySuggestions(leadId)
                .onSuccess { response ->
                    if (_uiState.value.selectedLeadId == leadId) {
                        _uiState.update { it.copy(isLoadingIqReply = false, iqReplySuggestions = response.suggestions) }
                    }
                }
                .onFailure { t ->
                    if (_uiState.value.selectedLeadId == leadId) {
                        _uiState.update { it.copy(isLoadingIqReply = false, iqReplyError = t.message ?: "Falha ao gerar sugestões.") }
                    }
                }
        }
    }

    /**
     * Only hides the panel; suggestions stay in state until the next open clears them.
     */
    fun closeIqReplyPanel() = _uiState.update { it.copy(isIqReplyOpen = false) }

    /**
     * Non-silent reload of the selected lead. With no selection it does nothing.
     */
    fun refreshConversation() {
        _uiState.value.selectedLeadId?.let { loadConversation(it) }
    }

    fun refreshPushStatus() {
        viewModelScope.launch {
            _uiState.update { it.copy(isPushStatusLoading = true, statusMessage = "Atualizando status do push...") }
            pushRepository.fetchStatus()
                .onSuccess { status ->
                    _uiState.update {
                        // Example: myMobileDevices of 2 gives the short "updated" message. A value
                        // of 0 adds that no native device is active.
                        it.copy(
                            isPushStatusLoading = false,
                            pushStatus = status,
                            statusMessage = if (status.myMobileDevices > 0) {
                                "Status atualizado."
                            } else {
                                "Status atualizado. Nenhum device nativo ativo para este usuário."
                            },
                        )
                    }
                }
                .onFailure { throwable ->
                    _uiState.update {
                        it.copy(
                            isPushStatusLoading = false,
                            statusMessage = throwable.message ?: "Falha ao consultar push.",
                        )
                    }
                }
        }
    }

    fun testPush() {
        viewModelScope.launch {
            _uiState.update { it.copy(isTestingPush = true, statusMessage = null) }
            pushRepository.sendTestPush()
                .onSuccess { result ->
                    val backendFailure = result.native.firstOrNull { !it.success }
                    _uiState.update {
                        it.copy(
                            isTestingPush = false,
                            statusMessage = when {
                                // Cases are checked in order. Example: two entries that both
                                // succeeded give "Teste disparado para 2 device(s).". A failed
                                // entry with a null error shows "erro_desconhecido".
                                result.native.isEmpty() -> "Teste enviado, mas o backend não encontrou device nativo deste usuário."
                                backendFailure == null -> "Teste disparado para ${result.native.size} device(s)."
                                else -> "Teste falhou no backend: ${backendFailure.error ?: "erro_desconhecido"}"
                            },
                        )
                    }
                    // The push status is re-fetched after a test, whatever its outcome, keeping the
                    // test's message.
                    pushRepository.fetchStatus().onSuccess { status -> _uiState.update { it.copy(pushStatus = status) } }
                }
                .onFailure { throwable ->
                    _uiState.update {
                        // When the test call itself fails, the status is not re-fetched.
                        it.copy(
                            isTestingPush = false,
                            statusMessage = throwable.message ?: "Falha ao disparar teste de push.",
                        )
                    }
                }
        }
    }

    /**
     * Input is trimmed, and blank text returns before any bubble is added.
     */
    fun sendText(text: String) {
        val leadId = _uiState.value.selectedLeadId ?: return
        val cleanText = text.trim()
        if (cleanText.isBlank()) return

        // Bolha otimista (aparece na hora, em "enviando").
        val localId = "local-${System.currentTimeMillis()}-${(0..9999).random()}"
        // The bubble has a null server id and the status "sending". Its localId, built from
        // "local-", the current millis and a random 0..9999, is how the failure path finds it
        // again.
        val optimistic = ConversationMessage(
            null,
            "message",
            direction = "outbound",
            messageType = "text",
            text = cleanText,
            deliveryStatus = "sending",
            timestamp = Instant.now().toString(),
            localId = localId,
        )
        // The bubble is appended right away, before the network call.
        _uiState.update { it.copy(messages = it.messages + optimistic, errorMessage = null) }

        viewModelScope.launch {
            // On success the conversation reloads, and the server page replaces the list, so the
            // "sending" bubble vanishes and the stored message takes its place. Nothing happens if
            // the user has moved to another lead.
            repository.sendText(leadId, cleanText)
                .onSuccess {
                    if (_uiState.value.selectedLeadId == leadId) {
                        refreshInbox()
                        loadConversation(leadId)
                    }
                }
                .onFailure { throwable ->
                    if (_uiState.value.selectedLeadId != leadId) return@onFailure
                    // Timeout: recarrega a conversa em vez de marcar a mensagem como falha.
                    if (throwable is SocketTimeoutException) {
                        // A timeout may still have delivered the message, so the code reloads
                        // silently instead of marking failure. The reload drops the "sending"
                        // bubble whether or not the server has the message.
                        refreshInbox()
                        loadConversation(leadId, silent = true)
                        return@onFailure
                    }
                    // Only the matching bubble is flagged "failed". loadConversation keeps failed
                    // local bubbles, so it stays available for retryFailedMessage.
                    _uiState.update { s ->
                        s.copy(
                            messages = s.messages.map { m ->
                                if (m.localId == localId) m.copy(deliveryStatus = "failed") else m
                            },
                            errorMessage = throwable.message ?: "Falha ao enviar mensagem.",
                        )
                    }
                }
        }
    }

    /** Reenvia uma mensagem que falhou. */
    fun retryFailedMessage(localId: String) {
        // The failed bubble is removed before resending. The resend then adds a new bubble with a
        // fresh localId.
        val message = _uiState.value.messages.firstOrNull { it.localId == localId } ?: return
        _uiState.update { s -> s.copy(messages = s.messages.filter { it.localId != localId }) }
        // Mensagem de mídia que falhou: restaura como anexo pronto e reenvia.
        val media = message.media
        val mediaUrl = media?.mediaUrl
        // A bubble with media is restaged from its stored URL, which for optimistic bubbles is the
        // local URI string. An unknown mediaKind falls back to DOCUMENT, and a missing name
        // becomes "arquivo".
        if (media != null && !mediaUrl.isNullOrBlank()) {
            val kind = when (media.mediaKind) {
                "image" -> StagedMediaKind.IMAGE
                "video" -> StagedMediaKind.VIDEO
                "audio" -> StagedMediaKind.AUDIO
                else -> StagedMediaKind.DOCUMENT
            }
            _uiState.update {
                it.copy(
                    stagedMedia = StagedMedia(
                        uri = Uri.parse(mediaUrl),
                        kind = kind,
                        fileName = media.fileName ?: "arquivo",
                        mimeType = mimeTypeForKind(kind),
                    ),
                )
            }
            // The bubble's text was the caption, so it is passed back as the caption; null becomes
            // an empty caption.
            sendStagedMedia(message.text ?: "")
            return
        }
        // Bubbles without usable media are retried as plain text.
        sendText(message.text ?: "")
    }

    // ——— Anexo de mídia ———
    fun openAttachSheet() = _uiState.update { it.copy(isAttachSheetOpen = true, mediaError = null) }
    fun closeAttachSheet() = _uiState.update { it.copy(isAttachSheetOpen = false) }

    /**
     * A size of zero or less counts as unknown and skips the limit check. Only a positive size
     * above the kind's limit is rejected, which closes the sheet, clears any staged media and
     * shows the size message.
     */
    fun stageMedia(media: StagedMedia) {
        val limit = mediaSizeLimitBytes(media.kind)
        if (media.sizeBytes > 0 && media.sizeBytes > limit) {
            _uiState.update {
                it.copy(
                    isAttachSheetOpen = false,
                    stagedMedia = null,
                    mediaError = tooLargeMessage(media.kind, media.sizeBytes, limit),
                )
            }
            return
        }
        _uiState.update { it.copy(isAttachSheetOpen = false, stagedMedia = media, mediaError = null) }
    }

    fun clearStagedMedia() {
        // Only an upload still shown as the staged media is cancelled; one already queued as a
        // bubble runs on in the background.
        if (_uiState.value.isUploadingMedia) cancelMediaUpload()
        // Resets the staged item and every upload indicator together.
        _uiState.update {
            it.copy(stagedMedia = null, isUploadingMedia = false, mediaUploadProgress = null, mediaError = null)
        }
    }

    /**
     * Clears both fields even if the job has already finished, so a later send is never blocked.
     */
    private fun cancelMediaUpload() {
        mediaUploadJob?.cancel()
        mediaUploadJob = null
        mediaUploadLeadId = null
    }

    /**
     * At most one upload runs at a time, because sendStagedMedia returns while this job is active.
     */
    private var mediaUploadJob: Job? = null
    private var mediaUploadLeadId: Int? = null

    /**
     * Needs a selected lead and staged media. It returns while a previous upload is still active,
     * so a second tap doesn't start a duplicate.
     */
    fun sendStagedMedia(caption: String) {
        val leadId = _uiState.value.selectedLeadId ?: return
        val media = _uiState.value.stagedMedia ?: return
        if (mediaUploadJob?.isActive == true) return
        val cleanCaption = caption.trim()
        val localId = "local-media-${System.currentTimeMillis()}-${(0..9999).random()}"
        // The staged kind maps to the message type used in both the optimistic bubble and its
        // media kind.
        val messageType = when (media.kind) {
            StagedMediaKind.IMAGE -> "image"
            StagedMediaKind.VIDEO -> "video"
            StagedMediaKind.AUDIO -> "audio"
            StagedMediaKind.DOCUMENT -> "document"
        }
        // A blank caption becomes null text. The media entry points at the local URI so the
        // preview shows before any upload.
        val optimistic = ConversationMessage(
            null,
            "message",
            direction = "outbound",
            messageType = messageType,
            text = cleanCaption.ifBlank { null },
            deliveryStatus = "sending",
            timestamp = Instant.now().toString(),
            // URI local para a prévia otimista (imagem aparece na hora).
            media = MessageMedia(mediaKind = messageType, fileName = media.fileName, mediaUrl = media.uri.toString()),
            localId = localId,
        )
        // The staged media is cleared at once, so the composer is free while the upload runs in
        // the background, tracked only by the bubble.
        _uiState.update {
            it.copy(
                messages = it.messages + optimistic,
                stagedMedia = null,
                isUploadingMedia = false,
                mediaUploadProgress = null,
                mediaError = null,
            )
        }
        mediaUploadLeadId = leadId

        mediaUploadJob = viewModelScope.launch {
            // The progress callback ignores its arguments, so mediaUploadProgress is not updated
            // during the upload.
            repository.sendMedia(leadId, media.uri, media.fileName, media.mimeType, cleanCaption) { _, _ -> }
                .onSuccess {
                    if (_uiState.value.selectedLeadId == leadId) {
                        refreshInbox()
                        loadConversation(leadId)
                    }
                }
                .onFailure { throwable ->
                    if (_uiState.value.selectedLeadId != leadId) return@onFailure
                    if (throwable is SocketTimeoutException) {
                        refreshInbox()
                        loadConversation(leadId, silent = true)
                        return@onFailure
                    }
                    // On other failures the bubble is flagged "failed" and the error goes to
                    // mediaError, not errorMessage.
                    _uiState.update { s ->
                        s.copy(
                            messages = s.messages.map { m ->
                                if (m.localId == localId) m.copy(deliveryStatus = "failed") else m
                            },
                            mediaError = friendlyMediaError(throwable.message),
                        )
                    }
                }
            // Runs after either outcome, so the isActive guard in sendStagedMedia lets the next
            // upload start.
            mediaUploadJob = null
            mediaUploadLeadId = null
        }
    }

    // ——— Gravação de áudio (M4A) ———
    fun startAudioRecordingUi(uri: Uri) {
        // These methods only mirror recording in the UI state. The caller supplies the file URI
        // and the elapsed seconds.
        _uiState.update {
            it.copy(mediaError = null, isRecordingAudio = true, recordingUri = uri, recordingSeconds = 0)
        }
    }
    fun tickAudioRecording(seconds: Int) = _uiState.update { it.copy(recordingSeconds = seconds) }
    fun stopAudioRecordingUi() = _uiState.update {
        it.copy(isRecordingAudio = false, recordingSeconds = 0, recordingUri = null)
    }
    /**
     * Ends the recording state and stages the file as AUDIO in one update. Example: millis
     * 1700000000000 gives "audio_1700000000000.m4a" with type "audio/mp4".
     */
    fun finishAudioRecording(uri: Uri, durationSeconds: Int) {
        _uiState.update {
            it.copy(
                isRecordingAudio = false,
                recordingSeconds = 0,
                recordingUri = null,
                mediaError = null,
                stagedMedia = StagedMedia(
                    uri = uri,
                    kind = StagedMediaKind.AUDIO,
                    fileName = "audio_${System.currentTimeMillis()}.m4a",
                    mimeType = "audio/mp4",
                ),
            )
        }
    }

    /**
     * With silent set, the busy flag and loading status are not raised. A successful load still
     * clears isBusy and sets the "updated" status.
     */
    private fun loadConversation(leadId: Int, silent: Boolean = false) {
        viewModelScope.launch {
            if (!silent) {
                _uiState.update { it.copy(isBusy = true, errorMessage = null, statusMessage = "Carregando mensagens...") }
            }
            repository.fetchConversationPage(leadId)
                .onSuccess { response ->
                    // Se o usuário trocou de conversa enquanto carregávamos,
                    // descarta essa resposta (evita sobrescrever a conversa atual).
                    if (_uiState.value.selectedLeadId != leadId) return@onSuccess
                    // The server page replaces the list, and only local bubbles marked "failed"
                    // are kept after it. Example: 20 server messages plus one failed and one
                    // sending bubble give 21 entries, and the sending bubble is gone.
                    _uiState.update {
                        it.copy(
                            selectedLeadId = leadId,
                            // Failed local bubbles stay after the server page, for retryFailedMessage.
                            messages = response.messages +
                                it.messages.filter { m -> m.localId != null && m.deliveryStatus == "failed" },
                            isBusy = false,
                            statusMessage = "Mensagens atualizadas.",
                        )
                    }
                    // Marca a conversa como lida: zera o contador local e
                    // sincroniza o "lido" com a organização pela API.
                    unreadStore?.clearUnread(leadId)
                    // The unread mark is cleared on every successful load, including silent
                    // reloads triggered by realtime.
                    _uiState.update { it.copy(manualUnread = it.manualUnread - leadId) }
                    // Uses only the server page, so local failed bubbles never count toward the
                    // read position.
                    markSelectedLeadAsRead(leadId, response.messages)
                    // Inscreve o canal realtime desta conversa para receber novas mensagens.
                    _uiState.value.currentAgencyId?.let { agencyId ->
                        syncRealtimeConversation(agencyId, leadId)
                    }
                }
                .onFailure { throwable ->
                    if (_uiState.value.selectedLeadId != leadId) return@onFailure
                    _uiState.update {
                        it.copy(
                            isBusy = false,
                            errorMessage = throwable.message ?: "Falha ao carregar conversa.",
                            statusMessage = "Erro ao carregar conversa.",
                        )
                    }
                }
        }
    }

    /**
     * Looks only at inbound messages that have a server id. With none, it returns before any API
     * call. Example: inbound ids 10, 14 and 12 send 14.
     */
    private fun markSelectedLeadAsRead(leadId: Int, messages: List<ConversationMessage>) {
        // Maior id entre as mensagens recebidas.
        val lastInboundId = messages.filter { it.direction == "inbound" }.mapNotNull { it.id }.maxOrNull() ?: return
        viewModelScope.launch {
            repository.markRead(leadId, lastInboundId)
                .onSuccess { summary ->
                    _uiState.update { state ->
                        val merged = state.seenMap + summary.seenMap
                        state.copy(
                            seenMap = merged,
                            leads = state.leads.map { lead ->
                                if (lead.id == leadId) lead.copy(serverSeenInboundId = merged[leadId.toString()]) else lead
                            },
                        )
                    }
                }
        }
    }

    /**
     * Four factory overloads cover the optional collaborators; each leaves out the ones it does
     * not take, which then use their null defaults.
     */
    companion object {
        /**
         * Any create call on this factory throws IllegalStateException with the given message, so
         * it cannot build the ViewModel.
         */
        fun factory(repository: MessengerRepository): ViewModelProvider.Factory = object : ViewModelProvider.Factory {
            override fun <T : ViewModel> create(modelClass: Class<T>): T =
                error("PushRepository obrigatório.")
        }

        fun factory(repository: MessengerRepository, pushRepository: PushRepository): ViewModelProvider.Factory =
            object : ViewModelProvider.Factory {
                // modelClass is ignored, and a MessengerViewModel is returned and cast to whatever
                // type was requested.
                @Suppress("UNCHECKED_CAST")
                override fun <T : ViewModel> create(modelClass: Class<T>): T =
                    MessengerViewModel(repository, pushRepository) as T
            }

        fun factory(
            repository: MessengerRepository,
            pushRepository: PushRepository,
            realtimeClient: RealtimeClient,
        ): ViewModelProvider.Factory = object : ViewModelProvider.Factory {
            // Same as above, with a realtime client but no unread store.
            @Suppress("UNCHECKED_CAST")
            override fun <T : ViewModel> create(modelClass: Class<T>): T =
                MessengerViewModel(repository, pushRepository, realtimeClient) as T
        }

        fun factory(
            repository: MessengerRepository,
            pushRepository: PushRepository,
            realtimeClient: RealtimeClient,
            unreadStore: InboxUnreadStore,
        ): ViewModelProvider.Factory = object : ViewModelProvider.Factory {
            // The only overload that supplies every collaborator, enabling both realtime and
            // stored unread marks.
            @Suppress("UNCHECKED_CAST")
            override fun <T : ViewModel> create(modelClass: Class<T>): T =
                MessengerViewModel(repository, pushRepository, realtimeClient, unreadStore) as T
        }
    }
}
