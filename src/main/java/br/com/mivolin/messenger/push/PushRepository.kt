/*
 * Exposes the push endpoints of PushApi as suspend calls that return Result by running each one
 * through apiCall. Only registerToken adds data of its own: the agency id as text and a user agent
 * that describes the device.
 */
package br.com.mivolin.messenger.push

import android.os.Build
import br.com.mivolin.messenger.core.network.apiCall

/**
 * Registro do token FCM e status/teste de push; falhas trazem a mensagem do servidor.
 */
class PushRepository(private val api: PushApi) {

    suspend fun registerToken(
        agencyId: Int,
        fcmToken: String,
        deviceName: String,
        appVersion: String,
    ): Result<PushRegisterResponse> = apiCall {
        // The user agent is read from Build on each call and joins the Android release with the
        // device maker and model.
        api.register(
            agencyId = agencyId.toString(),
            payload = PushRegisterRequest(
                token = fcmToken,
                device_name = deviceName,
                user_agent = "Android ${Build.VERSION.RELEASE}; ${Build.MANUFACTURER} ${Build.MODEL}",
                app_version = appVersion,
            ),
        )
    }

    suspend fun unregisterToken(token: String): Result<PushRegisterResponse> =
        apiCall { api.unregister(PushUnregisterRequest(token = token)) }

    suspend fun fetchStatus(): Result<PushStatusResponse> = apiCall { api.status() }

    suspend fun sendTestPush(): Result<PushTestResponse> = apiCall { api.test() }
}
