/*
 * Holds one immutable snapshot of the messenger screen. It covers the inbox leads, the messages of
 * the chosen conversation, busy flags for each action, which sheets and dialogs are open, and one
 * error string per feature. Since it is a data class, equality compares every property, and copy
 * can replace a few fields while keeping the rest.
 */
package br.com.mivolin.messenger.messenger

import android.net.Uri
import br.com.mivolin.messenger.push.PushStatusResponse

/**
 * Every property has a default, so MessengerUiState() gives an idle state: all flags false, lists,
 * map and set empty, nullable values null and recordingSeconds zero. Stages, transfer, media,
 * templates and IQ replies each keep their own loading flag and error field, so a failure in one
 * feature does not overwrite another's error.
 */
data class MessengerUiState(
    val isBusy: Boolean = false,
    val loadingConversation: Boolean = false,
    val sending: Boolean = false,
    val isPushStatusLoading: Boolean = false,
    val currentAgencyId: Int? = null,
    val leads: List<InboxLead> = emptyList(),
    val messages: List<ConversationMessage> = emptyList(),
    val selectedLeadId: Int? = null,
    val selectedConversationId: Int? = null,
    val seenMap: Map<String, Int> = emptyMap(),
    val pushStatus: PushStatusResponse? = null,
    val isTestingPush: Boolean = false,
    val statusMessage: String? = null,
    val errorMessage: String? = null,
    val isSettingsOpen: Boolean = false,
    val imageViewerUrl: String? = null,
    val imageViewerCaption: String? = null,
    val isContactCardOpen: Boolean = false,
    val isConversationMenuOpen: Boolean = false,
    val isAttendanceActionRunning: Boolean = false,
    val attendanceActionError: String? = null,
    val isStageSelectorOpen: Boolean = false,
    val stages: List<PipelineStage> = emptyList(),
    val isLoadingStages: Boolean = false,
    val isChangingStage: Boolean = false,
    val stageError: String? = null,
    val isTransferSelectorOpen: Boolean = false,
    val transferTargets: List<TransferTarget> = emptyList(),
    val isLoadingTransferTargets: Boolean = false,
    val isTransferring: Boolean = false,
    val transferError: String? = null,
    val isAttachSheetOpen: Boolean = false,
    val stagedMedia: StagedMedia? = null,
    val isUploadingMedia: Boolean = false,
    val mediaUploadProgress: Float? = null,
    val mediaError: String? = null,
    val isRecordingAudio: Boolean = false,
    val recordingSeconds: Int = 0,
    val recordingUri: Uri? = null,
    // Envio por Template WA
    val isTemplateSheetOpen: Boolean = false,
    val templates: List<WhatsAppMessageTemplate> = emptyList(),
    val isLoadingTemplates: Boolean = false,
    val templatesError: String? = null,
    val templateFillDraft: TemplateFillDraft? = null,
    val isSendingTemplate: Boolean = false,
    val templateSendError: String? = null,
    // Painel de sugestoes da IQ
    val isIqReplyOpen: Boolean = false,
    val iqReplySuggestions: List<String> = emptyList(),
    val isLoadingIqReply: Boolean = false,
    val iqReplyError: String? = null,
    // Realtime
    val isRealtimeConnected: Boolean = false,
    // Marcados manualmente como nao lidos
    val manualUnread: Set<Int> = emptySet(),
)
