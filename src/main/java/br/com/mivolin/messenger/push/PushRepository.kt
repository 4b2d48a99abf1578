package br.com.mivolin.messenger.push

import android.os.Build
import br.com.mivolin.messenger.core.network.ApiClient
import br.com.mivolin.messenger.core.network.ApiException
import br.com.mivolin.messenger.core.network.errorMessage
import retrofit2.Response

/**
 * Registro do token FCM e status/teste de push; falhas trazem a mensagem do servidor.
 */
class PushRepository(private val api: PushApi) {

    suspend fun registerToken(
        agencyId: Int,
        fcmToken: String,
        deviceName: String,
        appVersion: String,
    ): Result<PushRegisterResponse> = call {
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
        call { api.unregister(PushUnregisterRequest(token = token)) }

    suspend fun fetchStatus(): Result<PushStatusResponse> = call { api.status() }

    suspend fun sendTestPush(): Result<PushTestResponse> = call { api.test() }

    private suspend fun <T : Any> call(block: suspend () -> Response<T>): Result<T> = try {
        val resp = block()
        if (!resp.isSuccessful) throw ApiException(resp.errorMessage(ApiClient.json))
        Result.success(resp.body() ?: throw ApiException("Resposta vazia do servidor."))
    } catch (t: Throwable) {
        Result.failure(t)
    }
}
