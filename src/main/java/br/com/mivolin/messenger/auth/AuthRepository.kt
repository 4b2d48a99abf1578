package br.com.mivolin.messenger.auth

import br.com.mivolin.messenger.core.network.ApiClient
import br.com.mivolin.messenger.core.network.ApiException
import br.com.mivolin.messenger.core.network.errorMessage

import retrofit2.Response

/** Chamadas de autenticação; cada uma devolve Result com a mensagem do servidor na falha. */
class AuthRepository(private val api: AuthApi) {
    suspend fun me(): Result<AuthState> = call { api.authMe() }

    suspend fun login(email: String, password: String): Result<AuthState> =
        call { api.login(LoginRequest(email.trim(), password)) }

    suspend fun selectAgency(agencyId: Int): Result<AuthState> =
        call { api.setContext(AgencyContextRequest(agencyId)) }

    suspend fun logout(): Result<Unit> = runCatching { api.logout(); Unit }

    private suspend fun call(block: suspend () -> Response<AuthState>): Result<AuthState> = runCatching {
        val resp = block()
        if (!resp.isSuccessful) throw ApiException(resp.errorMessage(ApiClient.json))
        resp.body() ?: throw ApiException("Resposta vazia do servidor.")
    }
}
