/*
 * Builds the input column of a conversation screen: error lines first, then either the
 * closed-attendance bar or the full input area. The input area holds the staged media preview, the
 * media error, the reply-suggestion panel, and either a recording bar or the text composer.
 * Everything comes through the constructor, and invoke reads MessengerUiState on each composition,
 * so the state flags alone decide which parts appear. composerText is shared with the suggestion
 * panel and the send handler, which both write into it. The AudioRecorder is started from the
 * composer and then either finished or released from the recording bar.
 */
package br.com.mivolin.messenger.messenger

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.net.Uri
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.core.content.ContextCompat
import br.com.mivolin.messenger.ui.theme.danger
import br.com.mivolin.messenger.ui.theme.iqSansFontFamily
import br.com.mivolin.messenger.ui.theme.paper0

internal class ConversationScreenColumnContent(
    private val state: MessengerUiState,
    private val attendanceClosed: Boolean,
    private val onReopenAttendance: () -> Unit,
    private val onClearStagedMedia: () -> Unit,
    private val onCloseIqReplyPanel: () -> Unit,
    private val composerText: MutableState<String>,
    private val onOpenAttachSheet: () -> Unit,
    private val onOpenIqReplyPanel: () -> Unit,
    private val audioRecorder: AudioRecorder,
    private val onCancelAudioRecording: () -> Unit,
    private val onFinishAudioRecording: (Uri, Int) -> Unit,
    private val onSendStagedMedia: (String) -> Unit,
    private val onSendMessage: (String) -> Unit,
    private val context: Context,
    private val recordAudioPermLauncher: ManagedActivityResultLauncher<String, Boolean>,
    private val onStartAudioRecording: (Uri) -> Unit,
) {
    @Composable
    operator fun invoke() {
        // navigationBarsPadding and imePadding keep the column above the system navigation bar and
        // the soft keyboard; without them the keyboard could cover the composer.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .background(paper0)
                .navigationBarsPadding()
                .imePadding(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // Holding the value in a local lets the isNullOrBlank contract smart-cast it to a
            // non-null String for Text.
            val error = state.errorMessage
            if (!error.isNullOrBlank()) {
                Text(
                    error,
                    color = danger,
                    fontSize = 12.sp,
                    fontFamily = iqSansFontFamily,
                    modifier = Modifier.padding(horizontal = 12.dp, vertical = 6.dp)
                )
            }
            // Errors from attendance actions are shown independently of the general error, so both
            // lines can appear at once.
            val attendanceRpcError = state.attendanceActionError
            if (!attendanceRpcError.isNullOrBlank()) {
                Text(
                    attendanceRpcError,
                    color = danger,
                    fontSize = 12.sp,
                    fontFamily = iqSansFontFamily,
                    modifier = Modifier.padding(horizontal = 12.dp, vertical = 6.dp)
                )
            }
            // When attendance is closed, none of the input controls are composed; the bar only
            // offers reopening and shows loading while isAttendanceActionRunning is true.
            if (attendanceClosed) {
                ClosedBar(
                    loading = state.isAttendanceActionRunning,
                    onReopen = onReopenAttendance
                )
            } else {
                if (state.stagedMedia != null) {
                    StagedMediaPreview(
                        staged = state.stagedMedia,
                        uploading = state.isUploadingMedia,
                        uploadProgressPercent = state.mediaUploadProgress,
                        onClear = onClearStagedMedia
                    )
                }
                // Media errors only appear while attendance is open, unlike the two error lines
                // above.
                val mediaErr = state.mediaError
                if (!mediaErr.isNullOrBlank()) {
                    Text(
                        mediaErr,
                        color = danger,
                        fontSize = 12.sp,
                        fontFamily = iqSansFontFamily,
                        modifier = Modifier.padding(horizontal = 12.dp, vertical = 4.dp)
                    )
                }
                // Picking a suggestion replaces the composer text rather than appending to it,
                // then closes the panel through the same callback as the close button.
                if (state.isIqReplyOpen) {
                    IqReplyPanel(
                        loading = state.isLoadingIqReply,
                        suggestions = state.iqReplySuggestions,
                        error = state.iqReplyError,
                        onClose = onCloseIqReplyPanel,
                        onPickSuggestion = { txt ->
                            composerText.value = txt
                            onCloseIqReplyPanel()
                        }
                    )
                }
                // While recording, the recording bar takes the composer's place entirely, so text
                // cannot be typed or sent until recording ends.
                if (state.isRecordingAudio) {
                    AudioRecordingBar(
                        elapsedSeconds = state.recordingSeconds,
                        onCancel = {
                            audioRecorder.release()
                            onCancelAudioRecording()
                        },
                        onSend = {
                            val out = audioRecorder.finish()
                            if (out != null) {
                                // A Uri from finish is sent together with the same
                                // recordingSeconds the bar displays; a null result falls back to
                                // the cancel callback instead.
                                onFinishAudioRecording(out, state.recordingSeconds)
                            } else {
                                onCancelAudioRecording()
                            }
                        }
                    )
                } else {
                    // A new SendComposerClick is built on every composition, so it always holds
                    // the current state and the shared composerText.
                    Composer(
                        text = composerText.value,
                        canSendText = state.stagedMedia == null || !state.sending,
                        hasStagedMedia = state.stagedMedia != null,
                        onTextChange = { composerText.value = it },
                        onAttachClick = onOpenAttachSheet,
                        onIqReplyClick = onOpenIqReplyPanel,
                        onSend = SendComposerClick(state, onSendStagedMedia, onSendMessage, composerText),
                        onAudioClick = {
                            if (
                                ContextCompat.checkSelfPermission(context, Manifest.permission.RECORD_AUDIO) ==
                                PackageManager.PERMISSION_GRANTED
                            ) {
                                // Recording only starts when RECORD_AUDIO is already granted. A
                                // Uri from start switches the screen into recording, while a null
                                // result releases the recorder without entering recording mode.
                                val f = audioRecorder.start()
                                if (f != null) {
                                    onStartAudioRecording(f)
                                } else {
                                    audioRecorder.release()
                                }
                            } else {
                                // Without the permission, this click only asks for it and starts
                                // nothing; what happens after a grant is left to the launcher's
                                // callback.
                                recordAudioPermLauncher.launch(Manifest.permission.RECORD_AUDIO)
                            }
                        }
                    )
                }
            }
        }
    }
}
