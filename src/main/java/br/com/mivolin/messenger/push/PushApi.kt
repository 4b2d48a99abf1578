/*
 * Retrofit declaration of the mobile push endpoints: register a token for an agency, unregister
 * it, query the status and trigger a test push. Each call returns the raw Response, so callers
 * check the HTTP status themselves.
 */
package br.com.mivolin.messenger.push

import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST

interface PushApi {
    @POST("/api/mobile/push/register")
    suspend fun register(
        @Header("X-Agency-Id") agencyId: String,
        @Body payload: PushRegisterRequest
    ): Response<PushRegisterResponse>

    @POST("/api/mobile/push/unregister")
    suspend fun unregister(
        @Body payload: PushUnregisterRequest
    ): Response<PushRegisterResponse>

    @GET("/api/mobile/push/status")
    suspend fun status(): Response<PushStatusResponse>

    @POST("/api/mobile/push/test")
    suspend fun test(
        @Body payload: PushTestRequest = PushTestRequest()
    ): Response<PushTestResponse>
}
