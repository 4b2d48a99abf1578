/*
 * Shows an AlertDialog for an UpdateInfo. The confirm button hands apkUrl to an ACTION_VIEW
 * intent, and a mandatory update hides the dismiss button.
 */
package br.com.mivolin.messenger.core.update

import android.content.Intent
import android.net.Uri

import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.LocalContext

/** Avisa da nova versão; "Atualizar" abre o APK e uma atualização obrigatória não se fecha. */
@Composable
fun AppUpdateDialog(info: UpdateInfo, onDismiss: () -> Unit) {
    val context = LocalContext.current
    // When the update is mandatory, back presses and outside taps do nothing. If no app can open
    // the URL, the exception is swallowed and the dialog stays open.
    AlertDialog(
        onDismissRequest = { if (!info.mandatory) onDismiss() },
        title = { Text("Nova versão disponível") },
        text = { Text(listOfNotNull("Versão ${info.versionName}", info.message).joinToString("\n")) },
        confirmButton = {
            TextButton(onClick = {
                runCatching { context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(info.apkUrl))) }
            }) { Text("Atualizar") }
        },
        dismissButton = if (info.mandatory) null else {
            { TextButton(onClick = onDismiss) { Text("Depois") } }
        },
    )
}
