/*
 * Turns each incoming Firebase push into a notification that opens MainActivity when tapped, and
 * passes new registration tokens to the PushCoordinator. Both callbacks reach the coordinator only
 * when the application context implements PushCoordinatorProvider. A new token is stored as
 * pending for a later registerCurrentToken call, and each message first makes sure the
 * notification channel exists. The message's data fields are copied into a MainActivity Intent
 * under ACTION_OPEN_PUSH, wrapped in a PendingIntent, and attached to a high-priority
 * notification; its title and body fall back to fixed Portuguese text.
 */
package br.com.mivolin.messenger.push

import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent

import androidx.core.app.NotificationCompat

import br.com.mivolin.messenger.MainActivity
import br.com.mivolin.messenger.R

import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage

class MivoLinFirebaseMessagingService : FirebaseMessagingService() {
    override fun onNewToken(token: String) {
        // Without a provider the token is dropped here, but registerCurrentToken can still fetch
        // it from Firebase later.
        val provider = applicationContext as? PushCoordinatorProvider ?: return
        provider.pushCoordinator.savePendingToken(token)
    }

    override fun onMessageReceived(message: RemoteMessage) {
        val provider = applicationContext as? PushCoordinatorProvider
        // On Android 8+ a notification posted to a channel that does not exist is not shown, so
        // the channel is created first; without a provider this step is skipped.
        provider?.pushCoordinator?.ensureNotificationChannel()

        // Missing data keys become empty strings, so none of the extras below is null.
        val leadId = message.data["lead_id"].orEmpty()
        val conversationId = message.data["conversation_id"].orEmpty()
        val messageId = message.data["message_id"].orEmpty()
        val route = message.data["route"].orEmpty()

        val intent = Intent(this, MainActivity::class.java).apply {
            action = ACTION_OPEN_PUSH
            // CLEAR_TOP together with SINGLE_TOP hands the intent to an existing MainActivity at
            // the top of the task instead of stacking a new one.
            flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
            putExtra(EXTRA_LEAD_ID, leadId)
            putExtra(EXTRA_CONVERSATION_ID, conversationId)
            putExtra(EXTRA_MESSAGE_ID, messageId)
            putExtra(EXTRA_ROUTE, route)
        }
        // The request code comes from leadId, so pushes for the same lead share one PendingIntent
        // and UPDATE_CURRENT replaces its extras with the latest message; pushes without a lead_id
        // share one request code.
        val pendingIntent = PendingIntent.getActivity(
            this,
            leadId.hashCode(),
            intent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )

        val title = message.notification?.title ?: "Nova mensagem"
        val body = message.notification?.body ?: "Abra o Messenger para ver a conversa."

        val notification = NotificationCompat.Builder(this, getString(R.string.default_notification_channel_id))
            .setSmallIcon(R.mipmap.ic_launcher_foreground)
            .setContentTitle(title)
            .setContentText(body)
            .setStyle(NotificationCompat.BigTextStyle().bigText(body))
            .setPriority(NotificationCompat.PRIORITY_HIGH)
            .setAutoCancel(true)
            .setContentIntent(pendingIntent)
            .build()

        val manager = getSystemService(Context.NOTIFICATION_SERVICE) as? NotificationManager ?: return
        // The id is the current time truncated to Int, so successive notifications get different
        // ids and stack instead of replacing each other.
        manager.notify(System.currentTimeMillis().toInt(), notification)
    }

    /**
     * Action and extra keys carried by the opening Intent; any code that reads them must use these
     * same names.
     */
    companion object {
        const val ACTION_OPEN_PUSH = "br.com.mivolin.messenger.OPEN_PUSH"
        const val EXTRA_LEAD_ID = "lead_id"
        const val EXTRA_CONVERSATION_ID = "conversation_id"
        const val EXTRA_MESSAGE_ID = "message_id"
        const val EXTRA_ROUTE = "route"
    }
}
