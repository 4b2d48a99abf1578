/*
 * Holds process-wide network state: one lazily built OkHttpClient, a cookie jar backed by
 * SharedPreferences, and a shared Json configuration. Each create call builds a new Retrofit on
 * the current baseUrl over that same client. As a result, every API sends the cookies the server
 * set on any earlier response.
 */
package br.com.mivolin.messenger.core.network

import android.content.Context

import br.com.mivolin.messenger.auth.AuthApi
import br.com.mivolin.messenger.copilot.CopilotApi
import br.com.mivolin.messenger.internal.DepartmentChannelsApi
import br.com.mivolin.messenger.internal.SupportChannelsApi
import br.com.mivolin.messenger.messenger.MessengerApi
import br.com.mivolin.messenger.push.PushApi

import kotlinx.serialization.json.Json
import okhttp3.Cookie
import okhttp3.CookieJar
import okhttp3.HttpUrl
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.kotlinx.serialization.asConverterFactory

/**
 * Builds the Retrofit APIs over one OkHttp client whose cookie jar keeps the server session.
 *
 * The server base URL is a setting: the system property `mivolin.server.url`, or [baseUrl] set
 * before the first call; RealtimeClient derives its WebSocket URL from the same base.
 */
object ApiClient {
    const val DEFAULT_BASE_URL = "https://messenger.example/"

    /**
     * Read when the object initializes. Later assignments apply only to Retrofit instances built
     * afterwards.
     */
    @Volatile var baseUrl: String = System.getProperty("mivolin.server.url") ?: DEFAULT_BASE_URL

    /**
     * Unknown fields are ignored and null properties are left out when encoding. A null or unknown
     * input value for a field that has a default takes that default.
     */
    val json = Json { ignoreUnknownKeys = true; explicitNulls = false; coerceInputValues = true }

    @Volatile private var client: OkHttpClient? = null

    /** One client for the whole process, shared by Retrofit, Coil and audio downloads. */
    fun okHttpClient(context: Context): OkHttpClient = client ?: synchronized(this) {
        // The second check inside synchronized stops two threads from each building a client. The
        // application context keeps the jar from holding an activity.
        client ?: OkHttpClient.Builder()
            .cookieJar(PersistentCookieJar(context.applicationContext))
            .build()
            .also { client = it }
    }

    /**
     * Each call builds a new Retrofit on the current baseUrl, but all of them share the same
     * client.
     */
    private fun retrofit(context: Context): Retrofit = Retrofit.Builder()
        .baseUrl(baseUrl)
        .client(okHttpClient(context))
        .addConverterFactory(json.asConverterFactory("application/json".toMediaType()))
        .build()

    fun createAuthApi(context: Context): AuthApi = retrofit(context).create(AuthApi::class.java)
    fun createMessengerApi(context: Context): MessengerApi = retrofit(context).create(MessengerApi::class.java)
    fun createPushApi(context: Context): PushApi = retrofit(context).create(PushApi::class.java)
    internal fun createDepartmentChannelsApi(context: Context): DepartmentChannelsApi =
        retrofit(context).create(DepartmentChannelsApi::class.java)
    internal fun createSupportChannelsApi(context: Context): SupportChannelsApi =
        retrofit(context).create(SupportChannelsApi::class.java)
    fun createCopilotApi(context: Context): CopilotApi = retrofit(context).create(CopilotApi::class.java)
    fun createRealtimeApi(context: Context): RealtimeApi = retrofit(context).create(RealtimeApi::class.java)
    fun createUpdateApi(context: Context): br.com.mivolin.messenger.core.update.AppUpdateApi =
        retrofit(context).create(br.com.mivolin.messenger.core.update.AppUpdateApi::class.java)

    /** Keeps the session cookies in SharedPreferences, so a restart restores the session. */
    private class PersistentCookieJar(context: Context) : CookieJar {
        private val prefs = context.getSharedPreferences("api_cookies", Context.MODE_PRIVATE)

        @Synchronized
        override fun saveFromResponse(url: HttpUrl, cookies: List<Cookie>) {
            // A cookie in the response replaces a stored cookie with the same name.
            val kept = load(url).filterNot { old -> cookies.any { it.name == old.name } } + cookies
            // Example: a stored "sid" plus a response that sets "sid" with a past expiry leaves no
            // "sid" at all, because the replacement is filtered out here.
            val live = kept.filter { it.expiresAt > System.currentTimeMillis() }
            // Cookies are grouped by host only. apply writes asynchronously, and an empty live
            // list stores an empty set.
            prefs.edit().putStringSet(url.host, live.map { it.toString() }.toSet()).apply()
        }

        // Expiry is checked again at read time, and matches applies each cookie's domain, path and
        // secure rules to the request URL.
        @Synchronized
        override fun loadForRequest(url: HttpUrl): List<Cookie> =
            load(url).filter { it.expiresAt > System.currentTimeMillis() && it.matches(url) }

        // Stored entries that no longer parse are dropped by mapNotNull.
        private fun load(url: HttpUrl): List<Cookie> =
            prefs.getStringSet(url.host, emptySet()).orEmpty().mapNotNull { Cookie.parse(url, it) }
    }
}
