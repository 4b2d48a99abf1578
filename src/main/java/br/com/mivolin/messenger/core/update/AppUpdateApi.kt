/*
 * Suspends while Retrofit fetches the update manifest from the URL given on each call, not from a
 * fixed path.
 */
package br.com.mivolin.messenger.core.update

import retrofit2.http.GET
import retrofit2.http.Url

interface AppUpdateApi {
    @GET
    suspend fun fetchManifest(@Url url: String): AndroidUpdateManifest
}
