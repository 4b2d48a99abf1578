/*
 * Retrofit interface for the auth endpoints, where each suspending call returns a Response whose
 * status callers check before reading the body.
 */
package br.com.mivolin.messenger.auth

import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST

interface AuthApi {
    @POST("/api/auth/login")
    suspend fun login(@Body payload: LoginRequest): Response<AuthState>

    @GET("/api/auth/me")
    suspend fun authMe(): Response<AuthState>

    @POST("/api/auth/context")
    suspend fun setContext(@Body payload: AgencyContextRequest): Response<AuthState>

    /**
     * Carries no body, so only the response status reports the outcome.
     */
    @POST("/api/auth/logout")
    suspend fun logout(): Response<Unit>
}
