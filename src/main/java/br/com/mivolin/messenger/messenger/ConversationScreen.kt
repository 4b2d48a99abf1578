/*
 * Renders one open conversation and sends every user action out through callbacks: messages, open
 * sheets and dialogs, busy flags and errors all come from MessengerUiState. Local state is limited
 * to the composer draft, camera capture bookkeeping, an audio recorder and a playback controller
 * that reaches message bubbles through a composition local. Picked or captured files become
 * StagedMedia and go to onStageMedia, and recorded audio goes through AudioRecorder and the
 * recording callbacks. Sheets and dialogs are composed after the Scaffold whenever their state
 * flags are set.
 */
package br.com.mivolin.messenger.messenger

import android.content.Context
import android.net.Uri
import android.provider.OpenableColumns
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.automirrored.filled.Send
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ExposedDropdownMenuBox
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.core.content.FileProvider
import br.com.mivolin.messenger.auth.AuthState
import br.com.mivolin.messenger.auth.AvatarPalette
import br.com.mivolin.messenger.core.audio.AudioPlaybackController
import br.com.mivolin.messenger.core.audio.LocalAudioPlaybackController
import br.com.mivolin.messenger.ui.theme.Brand100
import br.com.mivolin.messenger.ui.theme.Brand50
import br.com.mivolin.messenger.ui.theme.Brand600
import br.com.mivolin.messenger.ui.theme.ChatBg
import br.com.mivolin.messenger.ui.theme.Danger
import br.com.mivolin.messenger.ui.theme.DangerBg
import br.com.mivolin.messenger.ui.theme.Ink400
import br.com.mivolin.messenger.ui.theme.Ink500
import br.com.mivolin.messenger.ui.theme.Ink900
import br.com.mivolin.messenger.ui.theme.IqTextStyles
import br.com.mivolin.messenger.ui.theme.Line
import br.com.mivolin.messenger.ui.theme.Paper0
import br.com.mivolin.messenger.ui.theme.Paper100
import br.com.mivolin.messenger.ui.theme.StRead
import br.com.mivolin.messenger.ui.theme.StSent
import br.com.mivolin.messenger.ui.theme.WarnBg
import coil.compose.AsyncImage
import java.io.File
import kotlinx.coroutines.delay

/** Autoridade do FileProvider declarado no manifesto (fotos e vídeos da câmera, no cache). */
private const val FILE_PROVIDER_AUTHORITY = "br.com.mivolin.messenger.fileprovider"

/**
 * Tela de uma conversa aberta: barra superior com menu, mensagens, barra de conversa encerrada ou
 * compositor, e as folhas de anexo, modelos, etapa, transferência e o cartão de contato.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
internal fun ConversationScreen(
    state: MessengerUiState,
    authState: AuthState?,
    onCloseConversation: () -> Unit,
    onRefreshConversation: () -> Unit,
    onOpenImageViewer: (String, String?) -> Unit,
    onOpenContactCard: () -> Unit,
    onCloseContactCard: () -> Unit,
    onOpenConversationMenu: () -> Unit,
    onCloseConversationMenu: () -> Unit,
    onCloseAttendance: () -> Unit,
    onReopenAttendance: () -> Unit,
    onOpenStageSelector: () -> Unit,
    onCloseStageSelector: () -> Unit,
    onChangeStage: (Int) -> Unit,
    onOpenTransferSelector: () -> Unit,
    onCloseTransferSelector: () -> Unit,
    onAssignAttendanceToMe: () -> Unit,
    onTransferAttendanceTo: (Int) -> Unit,
    onOpenTemplateSheet: () -> Unit,
    onCloseTemplateSheet: () -> Unit,
    onSelectTemplate: (WhatsAppMessageTemplate) -> Unit,
    onCloseTemplateFill: () -> Unit,
    onUpdateTemplateFillValue: (Int, String) -> Unit,
    onSendSelectedTemplate: () -> Unit,
    onOpenIqReplyPanel: () -> Unit,
    onCloseIqReplyPanel: () -> Unit,
    onSendText: (String) -> Unit,
    onRetryFailedMessage: (String) -> Unit,
    onOpenAttachSheet: () -> Unit,
    onCloseAttachSheet: () -> Unit,
    onStageMedia: (StagedMedia) -> Unit,
    onClearStagedMedia: () -> Unit,
    onSendStagedMedia: (String) -> Unit,
    onStartAudioRecordingUi: (Uri) -> Unit,
    onTickAudioRecording: (Int) -> Unit = ConversationIndexNoOp,
    onStopAudioRecordingUi: () -> Unit = ConversationNoOp,
    onFinishAudioRecording: (Uri, Int) -> Unit = ConversationUriNoOp,
    modifier: Modifier = Modifier,
) {
    // The lead is looked up in the inbox list by the selected id; when it is missing, lead is null
    // and attendanceClosed is false, so the composer is shown and the contact card cannot open.
    val context = LocalContext.current
    val lead = state.leads.firstOrNull { it.id == state.selectedLeadId }
    val attendanceClosed = lead?.attendanceClosed == true
    // O rascunho é por conversa: trocar de lead começa um texto vazio.
    val composerText = remember(state.selectedLeadId, calculation = ConversationComposerTextFactory)
    // Both helpers get the application context, so they do not hold the activity, and are
    // remembered so recompositions reuse one instance for the screen's lifetime.
    val audioRecorder = remember { AudioRecorder(context.applicationContext) }
    val audioPlaybackController = remember { AudioPlaybackController(context.applicationContext) }
    DisposableEffect(audioPlaybackController) { ConversationAudioDisposeEffect(audioPlaybackController) }
    // Leaving the screen mid-recording stops the recorder and deletes the unfinished audio file,
    // since release() removes whatever file it still holds.
    DisposableEffect(audioRecorder) {
        onDispose { audioRecorder.release() }
    }

    // Galeria, documento e câmera: o resultado vira mídia preparada (o limite de tamanho é
    // verificado em stageMedia).
    val galleryLauncher = rememberLauncherForActivityResult(ActivityResultContracts.PickVisualMedia()) { uri ->
        if (uri != null) onStageMedia(stagedMediaFromUri(context, uri, null))
    }
    // The document picker forces DOCUMENT, so even an image or video chosen here is staged as a
    // document; the gallery passes null and lets the MIME type decide.
    val documentLauncher = rememberLauncherForActivityResult(ActivityResultContracts.GetContent()) { uri ->
        if (uri != null) onStageMedia(stagedMediaFromUri(context, uri, StagedMediaKind.DOCUMENT))
    }
    // Camera bookkeeping survives the round trip through the permission and capture activities:
    // pendingCameraVideo, handed to the camera click actions, picks photo or video, and
    // pendingCameraFile holds the target file and its content URI until the capture result
    // arrives.
    val pendingCameraVideo = remember { mutableStateOf(false) }
    val pendingCameraFile = remember { mutableStateOf<Pair<File, Uri>?>(null) }
    // The photo or video is staged only when the camera reports success and a target file was set;
    // the result launchers read the same pair the permission callback stored.
    val photoLauncher = rememberLauncherForActivityResult(ActivityResultContracts.TakePicture()) { ok ->
        val capture = pendingCameraFile.value
        if (ok && capture != null) onStageMedia(cameraStagedMedia(capture, StagedMediaKind.IMAGE))
    }
    val videoLauncher = rememberLauncherForActivityResult(ActivityResultContracts.CaptureVideo()) { ok ->
        val capture = pendingCameraFile.value
        if (ok && capture != null) onStageMedia(cameraStagedMedia(capture, StagedMediaKind.VIDEO))
    }
    // Runs only after the camera permission result; a denial does nothing. On grant it creates the
    // target file under cache/camera, for example foto_<millis>.jpg, and launches the matching
    // capture with its content URI.
    val cameraPermLauncher = rememberLauncherForActivityResult(ActivityResultContracts.RequestPermission()) { granted ->
        if (granted) {
            val video = pendingCameraVideo.value
            val dir = File(context.cacheDir, "camera").apply { mkdirs() }
            val file = File(dir, if (video) "video_${System.currentTimeMillis()}.mp4" else "foto_${System.currentTimeMillis()}.jpg")
            // FileProvider.getUriForFile throws IllegalArgumentException when the file lies
            // outside the paths configured for this authority, so the camera directory has to stay
            // inside them.
            val uri = FileProvider.getUriForFile(context, FILE_PROVIDER_AUTHORITY, file)
            pendingCameraFile.value = file to uri
            if (video) videoLauncher.launch(uri) else photoLauncher.launch(uri)
        }
    }
    // Sem permissão o clique só pede a permissão; a gravação começa num novo toque.
    val recordAudioPermLauncher = rememberLauncherForActivityResult(ActivityResultContracts.RequestPermission()) { }

    // Conta os segundos enquanto grava.
    LaunchedEffect(state.isRecordingAudio) {
        // Changing isRecordingAudio cancels this coroutine, which is what ends the otherwise
        // endless loop. Each recording restarts at zero and reports 1 after the first second, 2
        // after the next, and so on.
        if (state.isRecordingAudio) {
            var seconds = 0
            while (true) {
                delay(1000)
                seconds++
                onTickAudioRecording(seconds)
            }
        }
    }

    val listState = rememberLazyListState()
    // Keyed on the conversation and the message count, so opening a lead or receiving a message
    // jumps to the last item; with 12 messages it scrolls to index 11.
    LaunchedEffect(state.selectedLeadId, state.messages.size) {
        if (state.messages.isNotEmpty()) listState.scrollToItem(state.messages.size - 1)
    }

    // Bubbles read this controller through LocalAudioPlaybackController, so every audio bubble in
    // the list talks to the same instance and can tell whether it is the one playing.
    CompositionLocalProvider(LocalAudioPlaybackController provides audioPlaybackController) {
        Scaffold(
            modifier = modifier,
            containerColor = ChatBg,
            topBar = {
                Box(Modifier.fillMaxWidth()) {
                    ConversationTopBarContent(
                        lead = lead,
                        authState = authState,
                        onBack = onCloseConversation,
                        onOpenContactCard = onOpenContactCard,
                        onOpenConversationMenu = onOpenConversationMenu,
                    )
                    Box(Modifier.align(Alignment.TopEnd)) {
                        ConversationMenu(
                            expanded = state.isConversationMenuOpen,
                            attendanceClosed = attendanceClosed,
                            onDismiss = onCloseConversationMenu,
                            onRefresh = RefreshConversationAction {
                                onCloseConversationMenu()
                                onRefreshConversation()
                            },
                            onOpenContactCard = onOpenContactCard,
                            onCloseAttendance = onCloseAttendance,
                            onReopenAttendance = onReopenAttendance,
                            onOpenStageSelector = onOpenStageSelector,
                            onOpenTransferSelector = onOpenTransferSelector,
                        )
                    }
                }
            },
            bottomBar = {
                ConversationScreenColumnContent(
                state = state,
                attendanceClosed = attendanceClosed,
                onReopenAttendance = onReopenAttendance,
                onClearStagedMedia = onClearStagedMedia,
                onCloseIqReplyPanel = onCloseIqReplyPanel,
                composerText = composerText,
                onOpenAttachSheet = onOpenAttachSheet,
                onOpenIqReplyPanel = onOpenIqReplyPanel,
                audioRecorder = audioRecorder,
                onCancelAudioRecording = onStopAudioRecordingUi,
                onFinishAudioRecording = onFinishAudioRecording,
                onSendStagedMedia = onSendStagedMedia,
                onSendMessage = onSendText,
                context = context,
                recordAudioPermLauncher = recordAudioPermLauncher,
                onStartAudioRecording = onStartAudioRecordingUi,
                )()
            },
        ) { padding ->
            Box(
                Modifier
                    .fillMaxSize()
                    .padding(padding),
            ) {
                // The list content comes from ConversationMessagesList, which receives the state
                // and the image and retry callbacks for the rows.
                LazyColumn(
                    modifier = Modifier.fillMaxSize(),
                    state = listState,
                    content = ConversationMessagesList(
                        state = state,
                        onOpenImageViewer = onOpenImageViewer,
                        onRetryFailedMessage = onRetryFailedMessage,
                    ),
                )
                // The centered spinner appears only while busy with no messages yet, so reloading
                // a conversation that already shows messages does not cover them.
                if (state.isBusy && state.messages.isEmpty()) {
                    CircularProgressIndicator(Modifier.align(Alignment.Center), color = Brand600)
                }
            }
        }
    }

    // Sheets and dialogs sit outside the Scaffold and each appears only while its flag in state is
    // set; dismissing goes back through the callbacks, which clear the flag.
    if (state.isAttachSheetOpen) {
        AttachSheet(
            onDismiss = onCloseAttachSheet,
            onGallery = ConversationGalleryAction(onCloseAttachSheet, galleryLauncher),
            onCameraPhoto = CameraPhotoPermissionClick(onCloseAttachSheet, cameraPermLauncher, pendingCameraVideo),
            onCameraVideo = CameraVideoPermissionClick(onCloseAttachSheet, cameraPermLauncher, pendingCameraVideo),
            onDocument = AttachDocumentClick(onCloseAttachSheet, documentLauncher),
            onTemplate = AttachTemplateClick(onCloseAttachSheet, onOpenTemplateSheet),
        )
    }
    if (state.isTemplateSheetOpen) {
        TemplateSheet(
            state = state,
            onDismiss = onCloseTemplateSheet,
            onSelectTemplate = onSelectTemplate,
            onCloseTemplateFill = onCloseTemplateFill,
            onValueChange = onUpdateTemplateFillValue,
            onSend = onSendSelectedTemplate,
        )
    }
    if (state.isStageSelectorOpen) {
        StageSelectorDialog(
            state = state,
            lead = lead,
            onDismiss = onCloseStageSelector,
            onConfirm = onChangeStage,
        )
    }
    if (state.isTransferSelectorOpen) {
        TransferSelectorDialog(
            state = state,
            onDismiss = onCloseTransferSelector,
            onAssignToMe = onAssignAttendanceToMe,
            onSelectTarget = onTransferAttendanceTo,
        )
    }
    // The contact card also needs a resolved lead, because its dialog reads the lead's fields
    // directly.
    if (state.isContactCardOpen && lead != null) {
        ContactCardDialog(
            lead = lead,
            onDismiss = onCloseContactCard,
            onOpenStageSelector = onOpenStageSelector,
            onOpenTransferSelector = onOpenTransferSelector,
        )
    }
}

/** Mídia escolhida na galeria ou no seletor de documentos; nome, tamanho e MIME vêm do provedor. */
private fun stagedMediaFromUri(context: Context, uri: Uri, forcedKind: StagedMediaKind?): StagedMedia {
    // Builds staged media from a content URI. Name and size come from the provider's
    // OpenableColumns; if the query fails or the columns are missing or null, name stays null and
    // size stays -1 to mean unknown.
    val resolver = context.contentResolver
    var name: String? = null
    var size = -1L
    runCatching {
        resolver.query(uri, arrayOf(OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE), null, null, null)?.use { c ->
            if (c.moveToFirst()) {
                val nameIndex = c.getColumnIndex(OpenableColumns.DISPLAY_NAME)
                val sizeIndex = c.getColumnIndex(OpenableColumns.SIZE)
                // getColumnIndex returns -1 for a column the provider does not expose, so both
                // index and null checks guard the reads.
                if (nameIndex >= 0 && !c.isNull(nameIndex)) name = c.getString(nameIndex)
                if (sizeIndex >= 0 && !c.isNull(sizeIndex)) size = c.getLong(sizeIndex)
            }
        }
    }
    val mime = runCatching { resolver.getType(uri) }.getOrNull()
    // A forced kind wins; otherwise the MIME prefix decides. For example "video/mp4" gives VIDEO,
    // "application/pdf" gives DOCUMENT, and a null type falls back to IMAGE.
    val kind = forcedKind ?: when {
        mime?.startsWith("video/") == true -> StagedMediaKind.VIDEO
        mime?.startsWith("audio/") == true -> StagedMediaKind.AUDIO
        mime?.startsWith("image/") == true -> StagedMediaKind.IMAGE
        mime == null -> StagedMediaKind.IMAGE
        else -> StagedMediaKind.DOCUMENT
    }
    return StagedMedia(
        uri = uri,
        kind = kind,
        fileName = name ?: uri.lastPathSegment ?: "arquivo",
        mimeType = mime ?: mimeTypeForKind(kind),
        sizeBytes = size,
    )
}

/**
 * Camera captures use the cache file's own name and its length on disk as the size, read after the
 * capture has written it.
 */
private fun cameraStagedMedia(capture: Pair<File, Uri>, kind: StagedMediaKind): StagedMedia =
    StagedMedia(
        uri = capture.second,
        kind = kind,
        fileName = capture.first.name,
        mimeType = mimeTypeForKind(kind),
        sizeBytes = capture.first.length(),
    )

// ── Barra superior e menu ──

@Composable
internal fun ConversationTopBar(
    title: String,
    subtitle: String,
    avatarUrl: String?,
    fallbackPhone: String?,
    avatarSeed: Int,
    onBack: () -> Unit,
    onOpenContactCard: () -> Unit = ConversationTopBarNoOp,
    onOpenConversationMenu: () -> Unit = ConversationTopBarNoOp,
) {
    // Top bar row: back button, a clickable middle area with avatar and titles that opens the
    // contact card, and the menu button.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .background(Paper0)
            .statusBarsPadding()
            .padding(horizontal = 4.dp, vertical = 6.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        IconButton(onClick = onBack) {
            Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Voltar", tint = Ink900)
        }
        Row(
            modifier = Modifier
                .weight(1f)
                .clickable(onClick = onOpenContactCard),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // When the title is blank the phone number supplies the avatar initial; an empty
            // string leaves the placeholder without a letter.
            LeadAvatar(avatarUrl, title.ifBlank { fallbackPhone.orEmpty() }, avatarSeed)
            Spacer(Modifier.size(10.dp))
            Column(Modifier.weight(1f)) {
                Text(title, style = IqTextStyles.nameMedium, color = Ink900, maxLines = 1, overflow = TextOverflow.Ellipsis)
                if (subtitle.isNotBlank()) {
                    Text(subtitle, style = IqTextStyles.metaSmall, color = Ink500, maxLines = 1, overflow = TextOverflow.Ellipsis)
                }
            }
        }
        IconButton(onClick = onOpenConversationMenu) {
            Icon(Icons.Filled.MoreVert, contentDescription = "Menu da conversa", tint = Ink900)
        }
    }
}

/**
 * Shows the remote photo when a URL is present; otherwise a colored circle with the first letter
 * of the name in uppercase.
 */
@Composable
private fun LeadAvatar(avatarUrl: String?, name: String, seed: Int) {
    val modifier = Modifier
        .size(38.dp)
        .clip(CircleShape)
    if (!avatarUrl.isNullOrBlank()) {
        AsyncImage(model = avatarUrl, contentDescription = null, contentScale = ContentScale.Crop, modifier = modifier)
    } else {
        // seed.mod keeps the index non-negative even for a negative seed: with a palette of 8,
        // seed 10 gives 2 and seed -3 gives 5.
        Box(modifier.background(AvatarPalette[seed.mod(AvatarPalette.size)]), contentAlignment = Alignment.Center) {
            Text(name.trim().take(1).uppercase(), color = Paper0, style = IqTextStyles.label)
        }
    }
}

/**
 * Menu items open the contact card, stage selector and transfer selector or refresh; the last item
 * switches between reopening and closing the attendance depending on attendanceClosed, each
 * wrapped in ConfirmAction.
 */
@Composable
private fun ConversationMenu(
    expanded: Boolean,
    attendanceClosed: Boolean,
    onDismiss: () -> Unit,
    onRefresh: () -> Unit,
    onOpenContactCard: () -> Unit,
    onCloseAttendance: () -> Unit,
    onReopenAttendance: () -> Unit,
    onOpenStageSelector: () -> Unit,
    onOpenTransferSelector: () -> Unit,
) {
    DropdownMenu(expanded = expanded, onDismissRequest = onDismiss) {
        DropdownMenuItem(text = { Text("Cartão do contato") }, onClick = onOpenContactCard)
        DropdownMenuItem(text = { Text("Mudar etapa") }, onClick = onOpenStageSelector)
        DropdownMenuItem(text = { Text("Transferir atendimento") }, onClick = onOpenTransferSelector)
        DropdownMenuItem(text = { Text("Atualizar") }, onClick = onRefresh)
        if (attendanceClosed) {
            DropdownMenuItem(text = { Text("Reabrir atendimento") }, onClick = ConfirmAction(onReopenAttendance))
        } else {
            DropdownMenuItem(text = { Text("Encerrar atendimento", color = Danger) }, onClick = ConfirmAction(onCloseAttendance))
        }
    }
}

// ── Mensagens ──

@Composable
internal fun DayDivider(label: String) {
    // A blank label renders nothing, so callers can pass an empty string where no day change
    // occurs.
    if (label.isBlank()) return
    Box(
        Modifier
            .fillMaxWidth()
            .padding(vertical = 8.dp),
        contentAlignment = Alignment.Center,
    ) {
        Text(
            label,
            style = IqTextStyles.metaSmall,
            color = Ink500,
            modifier = Modifier
                .clip(RoundedCornerShape(10.dp))
                .background(Paper0)
                .padding(horizontal = 10.dp, vertical = 3.dp),
        )
    }
}

/**
 * Uma bolha: à direita as enviadas (com os tiques de entrega), à esquerda as recebidas. Linhas que
 * não são mensagens (eventos do atendimento) aparecem centralizadas. Uma enviada com falha mostra
 * o aviso de reenvio.
 */
@Composable
internal fun MessageBubble(
    message: ConversationMessage,
    grouped: Boolean = false,
    onOpenImageViewer: (String, String?) -> Unit = MessageBubbleOpenImageNoOp,
    onRetryFailedMessage: (String) -> Unit = MessageBubbleRetryNoOp,
) {
    // A null rowType counts as an ordinary message; any other value besides "message" is an
    // attendance event drawn as a centered note with only its text.
    if (message.rowType != null && message.rowType != "message") {
        Box(Modifier.fillMaxWidth().padding(vertical = 4.dp), contentAlignment = Alignment.Center) {
            Text(
                message.text.orEmpty(),
                style = IqTextStyles.metaSmall,
                color = Ink500,
                textAlign = TextAlign.Center,
                modifier = Modifier
                    .clip(RoundedCornerShape(10.dp))
                    .background(WarnBg)
                    .padding(horizontal = 10.dp, vertical = 4.dp),
            )
        }
        return
    }
    val outbound = message.direction == "outbound"
    // A failed delivery overrides direction for the background: failed bubbles use DangerBg, other
    // outbound ones Brand100 and inbound ones Paper0.
    val failed = message.deliveryStatus == "failed"
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(start = 10.dp, end = 10.dp, top = if (grouped) 2.dp else 8.dp),
        horizontalAlignment = if (outbound) Alignment.End else Alignment.Start,
    ) {
        // Bubble width is capped at 300 dp so long text wraps instead of spanning the screen.
        Column(
            modifier = Modifier
                .widthIn(max = 300.dp)
                .clip(RoundedCornerShape(14.dp))
                .background(if (failed) DangerBg else if (outbound) Brand100 else Paper0)
                .padding(horizontal = 10.dp, vertical = 7.dp),
        ) {
            // Grouped bubbles hide the sender name and use a smaller top gap, joining consecutive
            // messages visually.
            if (!grouped && !message.senderName.isNullOrBlank()) {
                Text(message.senderName, style = IqTextStyles.tag, color = Brand600)
            }
            val media = message.media
            if (media != null) {
                MediaBox(media = media, caption = message.text, onOpenImage = onOpenImageViewer)
            }
            if (!message.text.isNullOrBlank()) {
                Text(message.text, style = IqTextStyles.body, color = Ink900)
            }
            Row(
                modifier = Modifier.align(Alignment.End),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Text(shortTimestamp(message.timestamp), style = IqTextStyles.metaTiny, color = Ink400)
                // Delivery ticks appear only on outbound messages; inbound ones show just the
                // time.
                if (outbound) {
                    Spacer(Modifier.size(4.dp))
                    DeliveryTicks(message.deliveryStatus)
                }
            }
        }
        // The retry link needs a localId because that id is what onRetryFailedMessage receives
        // through MessageBubbleRetry.
        if (outbound && failed && message.localId != null) {
            Text(
                "Falha ao enviar. Toque para tentar de novo.",
                style = IqTextStyles.metaSmall,
                color = Danger,
                modifier = Modifier
                    .clickable(onClick = MessageBubbleRetry(onRetryFailedMessage, message))
                    .padding(top = 2.dp, end = 4.dp),
            )
        }
    }
}

/** Tiques: relógio enviando, um tique enviada, dois entregue, dois azuis lida, "!" falha. */
@Composable
private fun DeliveryTicks(status: String?) {
    // A null status draws nothing, and any unlisted status such as "sent" falls into the
    // single-tick branch.
    val (label, color) = when (status) {
        "sending" -> "🕓" to StSent
        "delivered" -> "✓✓" to StSent
        "read" -> "✓✓" to StRead
        "failed" -> "!" to Danger
        null -> "" to StSent
        else -> "✓" to StSent
    }
    if (label.isNotEmpty()) Text(label, style = IqTextStyles.metaTiny, color = color)
}

/**
 * Conteúdo de mídia da bolha: imagem (toque abre o visualizador), áudio (tocar/pausar pelo
 * controlador compartilhado) ou vídeo/documento pelo nome do arquivo.
 */
@Composable
private fun MediaBox(
    media: MessageMedia,
    caption: String?,
    onOpenImage: (String, String?) -> Unit = MediaBoxOpenImageNoOp,
) {
    // image needs a non-blank URL to show anything; audio plays through the shared controller;
    // every other kind, video included, shows only a label with its file name.
    val url = media.mediaUrl
    when (media.mediaKind) {
        "image" -> if (!url.isNullOrBlank()) {
            AsyncImage(
                model = url,
                contentDescription = caption ?: "Imagem",
                contentScale = ContentScale.Crop,
                modifier = Modifier
                    .padding(bottom = 4.dp)
                    .size(220.dp)
                    .clip(RoundedCornerShape(10.dp))
                    .clickable { onOpenImage(url, caption) },
            )
        }
        "audio" -> {
            val controller = LocalAudioPlaybackController.current
            // This bubble counts as current only when the controller's URL equals its own, so the
            // loading and pause states show on that one bubble while the rest keep the play icon.
            val current = controller != null && controller.currentUrl == url
            Row(
                modifier = Modifier.padding(bottom = 4.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                IconButton(
                    onClick = { if (!url.isNullOrBlank()) controller?.toggle(url) },
                    enabled = !url.isNullOrBlank() && controller != null,
                ) {
                    when {
                        // Loading is checked before playing, so a clip that is still buffering
                        // shows the spinner rather than the pause sign.
                        current && controller?.isLoading == true ->
                            CircularProgressIndicator(Modifier.size(20.dp), strokeWidth = 2.dp, color = Brand600)
                        current && controller?.isPlaying == true ->
                            Text("❚❚", color = Brand600, style = IqTextStyles.label)
                        else -> Icon(Icons.Filled.PlayArrow, contentDescription = "Tocar áudio", tint = Brand600)
                    }
                }
                Text(media.fileName ?: "Áudio", style = IqTextStyles.bodySmall, color = Ink500, maxLines = 1, overflow = TextOverflow.Ellipsis)
            }
        }
        else -> {
            Text(
                (if (media.mediaKind == "video") "🎬 " else "📎 ") + (media.fileName ?: if (media.mediaKind == "video") "Vídeo" else "Documento"),
                style = IqTextStyles.bodySmall,
                color = Ink900,
                modifier = Modifier
                    .padding(bottom = 4.dp)
                    .clip(RoundedCornerShape(8.dp))
                    .background(Paper100)
                    .padding(8.dp),
            )
        }
    }
}

// ── Área inferior ──

@Composable
internal fun ClosedBar(loading: Boolean, onReopen: () -> Unit) {
    // Shown in place of the composer when the attendance is closed; while loading, the reopen
    // button is disabled and shows a spinner instead of its label.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .background(Paper100)
            .padding(horizontal = 12.dp, vertical = 10.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text("Atendimento encerrado.", style = IqTextStyles.bodySmall, color = Ink500, modifier = Modifier.weight(1f))
        Button(onClick = onReopen, enabled = !loading) {
            if (loading) {
                CircularProgressIndicator(Modifier.size(16.dp), strokeWidth = 2.dp, color = Paper0)
            } else {
                Text("Reabrir")
            }
        }
    }
}

/**
 * Preview of the staged attachment above the composer; images get a thumbnail from their local
 * URI, other kinds an emoji by kind.
 */
@Composable
internal fun StagedMediaPreview(
    staged: StagedMedia,
    uploading: Boolean,
    uploadProgressPercent: Float?,
    onClear: () -> Unit,
) {
    Column(
        Modifier
            .fillMaxWidth()
            .padding(horizontal = 12.dp, vertical = 6.dp)
            .clip(RoundedCornerShape(12.dp))
            .background(Brand50)
            .padding(8.dp),
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            if (staged.kind == StagedMediaKind.IMAGE) {
                AsyncImage(
                    model = staged.uri,
                    contentDescription = staged.fileName,
                    contentScale = ContentScale.Crop,
                    modifier = Modifier
                        .size(48.dp)
                        .clip(RoundedCornerShape(8.dp)),
                )
            } else {
                Text(
                    when (staged.kind) {
                        StagedMediaKind.VIDEO -> "🎬"
                        StagedMediaKind.AUDIO -> "🎤"
                        else -> "📎"
                    },
                    style = IqTextStyles.nameMedium,
                )
            }
            Spacer(Modifier.size(8.dp))
            Column(Modifier.weight(1f)) {
                Text(staged.fileName, style = IqTextStyles.bodySmall, color = Ink900, maxLines = 1, overflow = TextOverflow.Ellipsis)
                Text("Adicione uma legenda e toque em enviar.", style = IqTextStyles.metaTiny, color = Ink500)
            }
            // Removing the attachment is disabled during upload, so the staged media cannot be
            // cleared while it is being sent.
            IconButton(onClick = onClear, enabled = !uploading) {
                Icon(Icons.Filled.Close, contentDescription = "Remover anexo", tint = Ink500)
            }
        }
        if (uploading) {
            // With a known percentage the bar is determinate; with a null one it animates
            // indeterminately.
            if (uploadProgressPercent != null) {
                LinearProgressIndicator(progress = { uploadProgressPercent }, modifier = Modifier.fillMaxWidth())
            } else {
                LinearProgressIndicator(Modifier.fillMaxWidth())
            }
        }
    }
}

/**
 * Panel of reply suggestions; tapping one hands its text to onPickSuggestion. Height is capped at
 * 260 dp, with the list scrolling inside.
 */
@Composable
internal fun IqReplyPanel(
    loading: Boolean,
    suggestions: List<String>,
    error: String?,
    onClose: () -> Unit,
    onPickSuggestion: (String) -> Unit,
) {
    Column(
        Modifier
            .fillMaxWidth()
            .heightIn(max = 260.dp)
            .padding(horizontal = 12.dp, vertical = 6.dp)
            .border(1.dp, Line, RoundedCornerShape(12.dp))
            .padding(8.dp),
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text("Sugestões da IQ", style = IqTextStyles.label, color = Brand600, modifier = Modifier.weight(1f))
            IconButton(onClick = onClose) {
                Icon(Icons.Filled.Close, contentDescription = "Fechar sugestões", tint = Ink500)
            }
        }
        when {
            // Precedence is loading, then a non-blank error, then an empty list, then the
            // suggestions, so an error hides any stale suggestions.
            loading -> CircularProgressIndicator(Modifier.size(22.dp).align(Alignment.CenterHorizontally), strokeWidth = 2.dp, color = Brand600)
            !error.isNullOrBlank() -> Text(error, style = IqTextStyles.bodySmall, color = Danger)
            suggestions.isEmpty() -> Text("Nenhuma sugestão.", style = IqTextStyles.bodySmall, color = Ink500)
            else -> LazyColumn {
                items(suggestions) { suggestion ->
                    Text(
                        suggestion,
                        style = IqTextStyles.bodySmall,
                        color = Ink900,
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(vertical = 3.dp)
                            .clip(RoundedCornerShape(8.dp))
                            .background(Brand50)
                            .clickable { onPickSuggestion(suggestion) }
                            .padding(8.dp),
                    )
                }
            }
        }
    }
}

@Composable
internal fun AudioRecordingBar(elapsedSeconds: Int, onCancel: () -> Unit, onSend: () -> Unit) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 8.dp, vertical = 6.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        IconButton(onClick = onCancel) {
            Icon(Icons.Filled.Close, contentDescription = "Cancelar gravação", tint = Danger)
        }
        // Elapsed seconds are shown as minutes and zero-padded seconds: 75 seconds becomes "1:15"
        // and 5 seconds "0:05".
        Text(
            "● Gravando %d:%02d".format(elapsedSeconds / 60, elapsedSeconds % 60),
            style = IqTextStyles.label,
            color = Danger,
            modifier = Modifier.weight(1f),
        )
        IconButton(onClick = onSend) {
            Icon(Icons.AutoMirrored.Filled.Send, contentDescription = "Enviar áudio", tint = Brand600)
        }
    }
}

/**
 * Compositor: anexo, IQ, campo de texto e, com texto ou mídia, enviar; sem nada, gravar áudio.
 */
@Composable
internal fun Composer(
    text: String,
    canSendText: Boolean,
    hasStagedMedia: Boolean,
    onTextChange: (String) -> Unit,
    onAttachClick: () -> Unit,
    onIqReplyClick: () -> Unit,
    onSend: () -> Unit,
    onAudioClick: () -> Unit,
) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 4.dp, vertical = 6.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        IconButton(onClick = onAttachClick) {
            Icon(Icons.Filled.Add, contentDescription = "Anexar", tint = Ink500)
        }
        TextButton(onClick = onIqReplyClick) {
            Text("IQ", style = IqTextStyles.label, color = Brand600)
        }
        OutlinedTextField(
            value = text,
            onValueChange = onTextChange,
            modifier = Modifier.weight(1f),
            placeholder = { Text(if (hasStagedMedia) "Legenda (opcional)" else "Mensagem") },
            textStyle = IqTextStyles.body,
            maxLines = 5,
            shape = RoundedCornerShape(20.dp),
        )
        // The microphone replaces the send button only when the text is blank and nothing is
        // staged; otherwise send shows, enabled and colored by canSendText.
        if (text.isBlank() && !hasStagedMedia) {
            IconButton(onClick = onAudioClick) {
                Text("🎤", style = IqTextStyles.nameMedium)
            }
        } else {
            IconButton(onClick = onSend, enabled = canSendText) {
                Icon(Icons.AutoMirrored.Filled.Send, contentDescription = "Enviar", tint = if (canSendText) Brand600 else Ink400)
            }
        }
    }
}

// ── Folhas e diálogos ──

@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun AttachSheet(
    onDismiss: () -> Unit,
    onGallery: () -> Unit,
    onCameraPhoto: () -> Unit,
    onCameraVideo: () -> Unit,
    onDocument: () -> Unit,
    onTemplate: () -> Unit,
) {
    // Each row runs the action it was given; the caller's actions also receive onCloseAttachSheet.
    ModalBottomSheet(onDismissRequest = onDismiss, containerColor = Paper0) {
        Column(Modifier.padding(bottom = 24.dp)) {
            SheetRow("Galeria (foto ou vídeo)", onGallery)
            SheetRow("Câmera: foto", onCameraPhoto)
            SheetRow("Câmera: vídeo", onCameraVideo)
            SheetRow("Documento", onDocument)
            SheetRow("Modelo de WhatsApp", onTemplate)
        }
    }
}

/**
 * A full-width clickable text row used for each option in the attach sheet.
 */
@Composable
private fun SheetRow(label: String, onClick: () -> Unit) {
    Text(
        label,
        style = IqTextStyles.nameMedium,
        color = Ink900,
        modifier = Modifier
            .fillMaxWidth()
            .clickable(onClick = onClick)
            .padding(horizontal = 20.dp, vertical = 14.dp),
    )
}

/** Modelos aprovados com busca; escolhido um, o preenchimento das variáveis com prévia e envio. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun TemplateSheet(
    state: MessengerUiState,
    onDismiss: () -> Unit,
    onSelectTemplate: (WhatsAppMessageTemplate) -> Unit,
    onCloseTemplateFill: () -> Unit,
    onValueChange: (Int, String) -> Unit,
    onSend: () -> Unit,
) {
    ModalBottomSheet(onDismissRequest = onDismiss, containerColor = Paper0) {
        // A null fill draft shows the searchable template list; once a template is selected the
        // draft exists and the sheet switches to filling its variables.
        val draft = state.templateFillDraft
        Column(
            Modifier
                .fillMaxWidth()
                .padding(horizontal = 16.dp)
                .padding(bottom = 24.dp),
        ) {
            if (draft == null) {
                // The search text and focus requester live inside the list branch, so they leave
                // composition with it and going back from the fill view starts with an empty
                // search.
                val search = remember { mutableStateOf("") }
                val templateSearchFocusRequester = remember { FocusRequester() }
                Text("Modelos de WhatsApp", style = IqTextStyles.nameStrong, color = Ink900)
                OutlinedTextField(
                    value = search.value,
                    onValueChange = TemplateSearchChangeLambda(search),
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(vertical = 8.dp)
                        .focusRequester(templateSearchFocusRequester),
                    placeholder = { Text("Buscar modelo") },
                    singleLine = true,
                    trailingIcon = {
                        IconButton(onClick = TemplateSearchFocusLambda(templateSearchFocusRequester)) {
                            Icon(Icons.Filled.Search, contentDescription = "Buscar")
                        }
                    },
                )
                val query = search.value.trim()
                // A blank query keeps every template; otherwise the trimmed query matches name or
                // body text ignoring case, so "  boas " finds "Boas-vindas".
                val filtered = state.templates.filter {
                    query.isBlank() ||
                        it.name.contains(query, ignoreCase = true) ||
                        it.bodyText.orEmpty().contains(query, ignoreCase = true)
                }
                when {
                    // Loading wins over an error, and an error over an empty result, so the empty
                    // message appears only after a successful load.
                    state.isLoadingTemplates -> CircularProgressIndicator(Modifier.align(Alignment.CenterHorizontally), color = Brand600)
                    !state.templatesError.isNullOrBlank() -> Text(state.templatesError, style = IqTextStyles.bodySmall, color = Danger)
                    filtered.isEmpty() -> Text("Nenhum modelo aprovado encontrado.", style = IqTextStyles.bodySmall, color = Ink500)
                    else -> LazyColumn(Modifier.heightIn(max = 420.dp)) {
                        // Rows are keyed by template id, so filtering keeps each row's identity
                        // instead of reusing it by position.
                        items(filtered, key = { it.id }) { template ->
                            Column(
                                Modifier
                                    .fillMaxWidth()
                                    .clickable(onClick = TemplateSelectLambda(onSelectTemplate, template))
                                    .padding(vertical = 10.dp),
                            ) {
                                Text(template.name, style = IqTextStyles.nameMedium, color = Ink900)
                                Text(
                                    template.bodyText.orEmpty(),
                                    style = IqTextStyles.bodySmall,
                                    color = Ink500,
                                    maxLines = 3,
                                    overflow = TextOverflow.Ellipsis,
                                )
                            }
                            HorizontalDivider(color = Line)
                        }
                    }
                }
            } else {
                val variableFocusRequester = remember { FocusRequester() }
                Row(verticalAlignment = Alignment.CenterVertically) {
                    IconButton(onClick = onCloseTemplateFill) {
                        Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Voltar aos modelos")
                    }
                    Text(draft.template.name, style = IqTextStyles.nameStrong, color = Ink900)
                }
                // One field per variable, labelled from 1 as in the template placeholders: index 0
                // is {{1}}. A value list shorter than variableCount shows empty fields for the
                // missing entries.
                for (index in 0 until draft.variableCount) {
                    OutlinedTextField(
                        value = draft.values.getOrElse(index) { "" },
                        onValueChange = TemplateValueChangeLambda(onValueChange, index),
                        label = { Text("Variável {{${index + 1}}}") },
                        singleLine = true,
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(vertical = 4.dp)
                            .let { if (index == 0) it.focusRequester(variableFocusRequester) else it },
                    )
                }
                Text("Prévia", style = IqTextStyles.label, color = Ink500, modifier = Modifier.padding(top = 8.dp))
                // Tocar na prévia leva ao campo da primeira variável.
                Text(
                    draft.previewText,
                    style = IqTextStyles.body,
                    color = Ink900,
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(vertical = 6.dp)
                        .clip(RoundedCornerShape(10.dp))
                        .background(Brand50)
                        .clickable(
                            enabled = draft.variableCount > 0,
                            onClick = TemplateFocusLambda(variableFocusRequester),
                        )
                        .padding(10.dp),
                )
                if (!state.templateSendError.isNullOrBlank()) {
                    Text(state.templateSendError, style = IqTextStyles.bodySmall, color = Danger)
                }
                // Sending needs a complete draft and no send in progress, which also keeps a
                // double tap from sending the template twice.
                Button(
                    onClick = TemplateSendLambda(onSend),
                    enabled = draft.isComplete && !state.isSendingTemplate,
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(top = 8.dp),
                ) {
                    Text(if (state.isSendingTemplate) "Enviando..." else "Enviar modelo")
                }
            }
        }
    }
}

/** Seletor de etapa: funil no menu suspenso, etapas do funil escolhido, confirmar. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun StageSelectorDialog(
    state: MessengerUiState,
    lead: InboxLead?,
    onDismiss: () -> Unit,
    onConfirm: (Int) -> Unit,
) {
    // Pipeline ids keep the order in which stages first mention them, and the name map takes only
    // stages with both an id and a non-blank name, which is what makes the !! reads hold.
    val stages = state.stages
    val pipelineIds = stages.mapNotNull { it.pipelineId }.distinct()
    val pipelineNames = stages
        .filter { it.pipelineId != null && !it.pipelineName.isNullOrBlank() }
        .associate { it.pipelineId!! to it.pipelineName!! }
    val currentStageName = lead?.stageName.orEmpty()
    // The lead's pipeline is preselected only if it exists in the list; otherwise the first one.
    // With pipelines [3, 7] and a lead in 9, 3 is chosen; with no pipelines the value is null.
    val selectedPipelineId = remember(pipelineIds) {
        mutableStateOf(lead?.pipelineId?.takeIf { it in pipelineIds } ?: pipelineIds.firstOrNull())
    }
    // The current stage is matched by name against the lead's stageName, inside the selected
    // pipeline or with no pipeline; it is recomputed only when the stages list changes, and stays
    // null when nothing matches.
    val selectedStageId = remember(stages) {
        mutableStateOf(
            stages.firstOrNull {
                it.name == currentStageName && (it.pipelineId == null || it.pipelineId == selectedPipelineId.value)
            }?.id,
        )
    }
    val pipelineDropdownExpanded = remember { mutableStateOf(false) }
    AlertDialog(
        onDismissRequest = onDismiss,
        containerColor = Paper0,
        title = { Text("Mudar etapa", style = IqTextStyles.nameStrong) },
        text = {
            Column {
                // The pipeline dropdown appears only when some stage carries a pipeline id.
                if (pipelineIds.isNotEmpty()) {
                    ExposedDropdownMenuBox(
                        expanded = pipelineDropdownExpanded.value,
                        onExpandedChange = StageDropdownToggle(pipelineDropdownExpanded),
                    ) {
                        StageSelectorDropdownContent(
                            selectedPipelineId = selectedPipelineId,
                            pipelineNames = pipelineNames,
                            pipelineDropdownExpanded = pipelineDropdownExpanded,
                            pipelineIds = pipelineIds,
                            stages = stages,
                            currentStageName = currentStageName,
                            selectedStageId = selectedStageId,
                        )
                    }
                }
                when {
                    state.isLoadingStages -> CircularProgressIndicator(Modifier.padding(12.dp), color = Brand600)
                    else -> {
                        // Only active stages are listed, limited to the selected pipeline, or all
                        // active stages when no pipeline is selected.
                        val visible = stages.filter {
                            it.active && (selectedPipelineId.value == null || it.pipelineId == selectedPipelineId.value)
                        }
                        LazyColumn(Modifier.heightIn(max = 320.dp)) {
                            items(visible, key = { it.id }) { stage ->
                                Row(
                                    Modifier
                                        .fillMaxWidth()
                                        .clickable(onClick = StageSelectLambda(selectedStageId, stage)),
                                    verticalAlignment = Alignment.CenterVertically,
                                ) {
                                    RadioButton(
                                        selected = selectedStageId.value == stage.id,
                                        onClick = StageSelectLambda(selectedStageId, stage),
                                    )
                                    Text(stage.name, style = IqTextStyles.bodySmall, color = Ink900)
                                }
                            }
                        }
                    }
                }
                if (!state.stageError.isNullOrBlank()) {
                    Text(state.stageError, style = IqTextStyles.bodySmall, color = Danger)
                }
            }
        },
        confirmButton = {
            TextButton(
                onClick = StageConfirmLambda(selectedStageId, onConfirm),
                enabled = selectedStageId.value != null && !state.isChangingStage,
            ) {
                Text(if (state.isChangingStage) "Salvando..." else "Confirmar")
            }
        },
        dismissButton = {
            TextButton(onClick = onDismiss) { Text("Cancelar") }
        },
    )
}

@Composable
private fun TransferSelectorDialog(
    state: MessengerUiState,
    onDismiss: () -> Unit,
    onAssignToMe: () -> Unit,
    onSelectTarget: (Int) -> Unit,
) {
    AlertDialog(
        onDismissRequest = onDismiss,
        containerColor = Paper0,
        title = { Text("Transferir atendimento", style = IqTextStyles.nameStrong) },
        text = {
            Column {
                // Taking the attendance for oneself is disabled during a transfer, like the list,
                // which turns into a spinner while targets load or a transfer runs.
                Button(
                    onClick = onAssignToMe,
                    enabled = !state.isTransferring,
                    modifier = Modifier.fillMaxWidth(),
                ) {
                    Text("Pegar atendimento")
                }
                Spacer(Modifier.size(8.dp))
                when {
                    state.isLoadingTransferTargets || state.isTransferring ->
                        CircularProgressIndicator(Modifier.padding(12.dp), color = Brand600)
                    // An empty target list after loading shows a message instead of an empty list;
                    // rows are keyed by target id and pass that target to onSelectTarget.
                    state.transferTargets.isEmpty() ->
                        Text("Nenhum atendente disponível.", style = IqTextStyles.bodySmall, color = Ink500)
                    else -> LazyColumn(Modifier.heightIn(max = 320.dp)) {
                        items(state.transferTargets, key = { it.id }) { target ->
                            Column(
                                Modifier
                                    .fillMaxWidth()
                                    .clickable(onClick = TransferTargetLambda(onSelectTarget, target))
                                    .padding(vertical = 10.dp),
                            ) {
                                Text(target.name, style = IqTextStyles.nameMedium, color = Ink900)
                                if (!target.email.isNullOrBlank()) {
                                    Text(target.email, style = IqTextStyles.metaSmall, color = Ink500)
                                }
                            }
                        }
                    }
                }
                if (!state.transferError.isNullOrBlank()) {
                    Text(state.transferError, style = IqTextStyles.bodySmall, color = Danger)
                }
            }
        },
        confirmButton = {
            TextButton(onClick = onDismiss) { Text("Fechar") }
        },
    )
}

@Composable
private fun ContactCardDialog(
    lead: InboxLead,
    onDismiss: () -> Unit,
    onOpenStageSelector: () -> Unit,
    onOpenTransferSelector: () -> Unit,
) {
    // The title falls back from a non-blank name to the phone, then to "Contato"; the avatar uses
    // the lead id as its color seed, so a lead keeps its color across screens.
    AlertDialog(
        onDismissRequest = onDismiss,
        containerColor = Paper0,
        title = {
            Row(verticalAlignment = Alignment.CenterVertically) {
                LeadAvatar(lead.avatarUrl, lead.name?.ifBlank { null } ?: lead.phone.orEmpty(), lead.id)
                Spacer(Modifier.size(10.dp))
                Text(lead.name?.ifBlank { null } ?: lead.phone ?: "Contato", style = IqTextStyles.nameStrong)
            }
        },
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
                ContactField("Telefone", lead.phone)
                ContactField("E-mail", lead.email)
                // The deal field prefers displayDealName and uses dealName only when it is null.
                ContactField("Negócio", lead.displayDealName ?: lead.dealName)
                ContactField("Etapa", lead.stageName)
                ContactField("Atendente", lead.attendantName)
                ContactField("Corretor", lead.brokerName)
                ContactField("Origem", lead.source)
                if (lead.labels.isNotEmpty()) {
                    // Labels are joined by name with the default ", " separator, so two labels
                    // read "Quente, Novo".
                    ContactField("Etiquetas", lead.labels.joinToString { it.name })
                }
                Row {
                    TextButton(onClick = onOpenStageSelector) { Text("Mudar etapa") }
                    TextButton(onClick = onOpenTransferSelector) { Text("Transferir") }
                }
            }
        },
        confirmButton = {
            TextButton(onClick = onDismiss) { Text("Fechar") }
        },
    )
}

@Composable
private fun ContactField(label: String, value: String?) {
    // Null or blank values render nothing, so the card shows only the fields the lead actually
    // has.
    if (value.isNullOrBlank()) return
    Column {
        Text(label, style = IqTextStyles.metaSmall, color = Ink500)
        Text(value, style = IqTextStyles.bodySmall, color = Ink900, fontWeight = FontWeight.Medium)
    }
}
