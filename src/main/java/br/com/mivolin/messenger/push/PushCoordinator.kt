/*
 * Keeps the device's push registration in step with the server and stores the token state in
 * private SharedPreferences. Tokens come in through savePendingToken. registerCurrentToken sends
 * the pending token, or one fetched from Firebase, through PushRepository. It then records the
 * token and agency it registered, so an unchanged pair is not sent again. unregisterCurrentToken
 * removes the registration and clears that state. The opt-out flag blocks registration until it is
 * cleared.
 */
package br.com.mivolin.messenger.push

import android.Manifest
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build

import androidx.core.content.ContextCompat

import br.com.mivolin.messenger.R

import com.google.firebase.messaging.FirebaseMessaging

import kotlinx.coroutines.tasks.await

class PushCoordinator(
    private val context: Context,
    private val repository: PushRepository
) {
    private val prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)

    fun ensureNotificationChannel() {
        val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as? NotificationManager ?: return
        val channelId = context.getString(R.string.default_notification_channel_id)
        // An existing channel is left as it is, so the user's changes to its settings survive and
        // this can run on every message.
        if (manager.getNotificationChannel(channelId) != null) return

        val channel = NotificationChannel(
            channelId,
            context.getString(R.string.default_notification_channel_name),
            NotificationManager.IMPORTANCE_HIGH
        ).apply {
            enableVibration(true)
        }
        manager.createNotificationChannel(channel)
    }

    fun notificationsPermissionGranted(): Boolean {
        // POST_NOTIFICATIONS is a runtime permission only from API 33, so older versions count as
        // granted.
        return Build.VERSION.SDK_INT < 33 || ContextCompat.checkSelfPermission(
            context,
            Manifest.permission.POST_NOTIFICATIONS
        ) == PackageManager.PERMISSION_GRANTED
    }

    suspend fun registerCurrentToken(agencyId: Int, deviceName: String) {
        // Opt-out and a missing permission both return quietly without changing any stored state.
        if (isPushOptedOut()) return
        if (!notificationsPermissionGranted()) return

        // A token saved by onNewToken is preferred. Only when none is stored does this suspend on
        // the Firebase token task, and await throws if that task fails.
        val token = pendingToken().ifBlank {
            FirebaseMessaging.getInstance().token.await()
        }.trim()

        if (token.isBlank()) return
        // The network call is skipped when this exact token is already registered for this agency;
        // the same token with a different agency is registered again.
        if (lastRegisteredToken() == token && lastRegisteredAgencyId() == agencyId) return

        // getOrThrow passes a failed registration up to the caller, so the preferences below are
        // not written and the next call tries again.
        repository.registerToken(
            agencyId = agencyId,
            fcmToken = token,
            deviceName = deviceName,
            appVersion = "2.4.5"
        ).getOrThrow()

        // The pending token is removed only after a successful registration.
        prefs.edit()
            .putString(KEY_LAST_REGISTERED_TOKEN, token)
            .putInt(KEY_LAST_REGISTERED_AGENCY_ID, agencyId)
            .remove(KEY_PENDING_TOKEN)
            .apply()
    }

    suspend fun unregisterCurrentToken() {
        // Falls back to a pending token that was never registered, such as one received after the
        // last registration.
        val token = lastRegisteredToken().ifBlank { pendingToken() }.trim()
        if (token.isBlank()) return
        repository.unregisterToken(token)
        // State is cleared once the unregister call returns, so the next registerCurrentToken
        // sends the token again even if it has not changed.
        prefs.edit()
            .remove(KEY_LAST_REGISTERED_TOKEN)
            .remove(KEY_LAST_REGISTERED_AGENCY_ID)
            .remove(KEY_PENDING_TOKEN)
            .apply()
    }

    fun savePendingToken(token: String) {
        val clean = token.trim()
        if (clean.isBlank()) return
        prefs.edit()
            .putString(KEY_PENDING_TOKEN, clean)
            .apply()
    }

    fun isPushOptedOut(): Boolean = prefs.getBoolean(KEY_PUSH_OPT_OUT, false)

    /**
     * Only the flag is stored; opting out does not unregister, so unregisterCurrentToken must also
     * be called to stop server pushes.
     */
    fun setPushOptOut(optedOut: Boolean) {
        prefs.edit().putBoolean(KEY_PUSH_OPT_OUT, optedOut).apply()
    }

    private fun pendingToken(): String = prefs.getString(KEY_PENDING_TOKEN, "").orEmpty()
    private fun lastRegisteredToken(): String = prefs.getString(KEY_LAST_REGISTERED_TOKEN, "").orEmpty()
    /**
     * Returns 0 when nothing is stored.
     */
    private fun lastRegisteredAgencyId(): Int = prefs.getInt(KEY_LAST_REGISTERED_AGENCY_ID, 0)

    companion object {
        private const val PREFS_NAME = "mivolin_push_state"
        private const val KEY_PENDING_TOKEN = "pending_token"
        private const val KEY_LAST_REGISTERED_TOKEN = "last_registered_token"
        private const val KEY_LAST_REGISTERED_AGENCY_ID = "last_registered_agency_id"
        private const val KEY_PUSH_OPT_OUT = "push_opt_out"
    }
}
