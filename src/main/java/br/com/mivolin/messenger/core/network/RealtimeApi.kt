package br.com.mivolin.messenger.core.network

import retrofit2.Response
import retrofit2.http.GET

/**
 * Endpoint de emissão do token que o centrifuge-java consulta para
 * conectar no Centrifugo. `GET /api/realtime/token` → [RealtimeTokenResponse].
 */
interface RealtimeApi {
    /**
     * The leading slash resolves against the host, dropping any path in the base URL.
     */
    @GET("/api/realtime/token")
    suspend fun realtimeToken(): Response<RealtimeTokenResponse>
}
