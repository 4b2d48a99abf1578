package br.com.mivolin.messenger.auth

import br.com.mivolin.messenger.core.network.apiCall

/** Chamadas de autenticação; cada uma devolve Result com a mensagem do servidor na falha. */
class AuthRepository(private val api: AuthApi) {
    suspend fun me(): Result<AuthState> = apiCall { api.authMe() }

    suspend fun login(email: String, password: String): Result<AuthState> =
        apiCall { api.login(LoginRequest(email.trim(), password)) }

    suspend fun selectAgency(agencyId: Int): Result<AuthState> =
        apiCall { api.setContext(AgencyContextRequest(agencyId)) }

    suspend fun logout(): Result<Unit> = runCatching { api.logout(); Unit }
}
