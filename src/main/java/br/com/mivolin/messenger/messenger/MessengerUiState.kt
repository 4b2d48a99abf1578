package br.com.mivolin.messenger.messenger

import android.net.Uri
import br.com.mivolin.messenger.push.PushStatusResponse

/**
 * Read-only snapshot of the messenger screen: every property is a val with a default, so
 * MessengerUiState() is the starting state, with nothing loading, nothing selected, no error and
 * empty lists. Being a data class, it is updated through copy(), and equality is structural, so
 * two states holding the same values compare equal. Loading and error fields are kept separately
 * per panel (stages, transfer, templates, media, IQ suggestions) rather than shared.
 */
data class MessengerUiState(
    val loadingInbox: Boolean = false,
    val loadingConversation: Boolean = false,
    val sending: Boolean = false,
    val pushRefreshing: Boolean = false,
    val currentAgencyId: Int? = null,
    val leads: List<InboxLead> = emptyList(),
    val messages: List<ConversationMessage> = emptyList(),
    val selectedLeadId: Int? = null,
    val selectedConversationId: Int? = null,
    val seenMap: Map<String, Int> = emptyMap(),
    val pushStatus: PushStatusResponse? = null,
    val pushTesting: Boolean = false,
    val pushMessage: String? = null,
    val error: String? = null,
    val showSettings: Boolean = false,
    val viewerImageUrl: String? = null,
    val viewerImageCaption: String? = null,
    val showContactCard: Boolean = false,
    val showConversationMenu: Boolean = false,
    val attendanceActionLoading: Boolean = false,
    val attendanceActionError: String? = null,
    val showStageSelector: Boolean = false,
    val stages: List<PipelineStage> = emptyList(),
    val stagesLoading: Boolean = false,
    val stageActionLoading: Boolean = false,
    val stageActionError: String? = null,
    val showTransferSelector: Boolean = false,
    val transferTargets: List<TransferTarget> = emptyList(),
    val transferTargetsLoading: Boolean = false,
    val transferActionLoading: Boolean = false,
    val transferActionError: String? = null,
    val showAttachSheet: Boolean = false,
    val stagedMedia: StagedMedia? = null,
    val mediaUploading: Boolean = false,
    val mediaUploadProgress: Float? = null,
    val mediaError: String? = null,
    val isRecordingAudio: Boolean = false,
    val audioRecordingSeconds: Int = 0,
    val audioRecordingUri: Uri? = null,
    // Envio por Template WA
    val showTemplateSheet: Boolean = false,
    val templates: List<WhatsAppMessageTemplate> = emptyList(),
    val templatesLoading: Boolean = false,
    val templatesError: String? = null,
    val templateFillDraft: TemplateFillDraft? = null,
    val templateSendLoading: Boolean = false,
    val templateSendError: String? = null,
    // Painel de sugestoes da IQ
    val showIqReplyPanel: Boolean = false,
    val iqReplySuggestions: List<String> = emptyList(),
    val iqReplyLoading: Boolean = false,
    val iqReplyError: String? = null,
    // Realtime
    val realtimeConnected: Boolean = false,
    // Marcados manualmente como nao lidos
    val manualUnread: Set<Int> = emptySet(),
)
