/*
 * Builds the app's shared repositories, push coordinator, realtime client and unread store once,
 * when Android creates the process's Application, and exposes them as properties for the rest of
 * the app. It also serves as the push coordinator provider and as Coil's image loader factory.
 * Each API-backed repository gets its interface from ApiClient, built with this Application as
 * context.
 */
package br.com.mivolin.messenger

import android.app.Application

import br.com.mivolin.messenger.auth.AuthRepository
import br.com.mivolin.messenger.copilot.CopilotRepository
import br.com.mivolin.messenger.core.network.ApiClient
import br.com.mivolin.messenger.core.network.RealtimeClient
import br.com.mivolin.messenger.internal.InternalConversationKind
import br.com.mivolin.messenger.internal.InternalRepository
import br.com.mivolin.messenger.messenger.InboxUnreadStore
import br.com.mivolin.messenger.messenger.MessengerRepository
import br.com.mivolin.messenger.push.PushCoordinator
import br.com.mivolin.messenger.push.PushCoordinatorProvider
import br.com.mivolin.messenger.push.PushRepository

import coil.ImageLoader
import coil.ImageLoaderFactory

class MivoLinMessengerApp : Application(), PushCoordinatorProvider, ImageLoaderFactory {
    /**
     * Every lateinit property has a private setter, so only onCreate assigns it. Reading one
     * before onCreate has run throws UninitializedPropertyAccessException.
     */
    lateinit var authRepository: AuthRepository
        private set
    lateinit var messengerRepository: MessengerRepository
        private set
    lateinit var pushRepository: PushRepository
        private set
    override lateinit var pushCoordinator: PushCoordinator
        private set
    lateinit var realtimeClient: RealtimeClient
        private set
    lateinit var unreadStore: InboxUnreadStore
        private set
    lateinit var groupsRepository: InternalRepository
        private set
    lateinit var supportRepository: InternalRepository
        private set
    lateinit var copilotRepository: CopilotRepository
        private set

    override fun onCreate() {
        super.onCreate()
        authRepository = AuthRepository(ApiClient.createAuthApi(this))
        messengerRepository = MessengerRepository(ApiClient.createMessengerApi(this), this)
        pushRepository = PushRepository(ApiClient.createPushApi(this))
        // The coordinator takes pushRepository, so pushRepository must be assigned on the line
        // above first.
        pushCoordinator = PushCoordinator(this, pushRepository)
        pushCoordinator.ensureNotificationChannel()
        realtimeClient = RealtimeClient(this)
        unreadStore = InboxUnreadStore(this)
        // Groups and support both use InternalRepository. They differ only in the
        // InternalConversationKind that wraps their channels API.
        groupsRepository = InternalRepository(
            InternalConversationKind.Department(ApiClient.createDepartmentChannelsApi(this)),
        )
        supportRepository = InternalRepository(
            InternalConversationKind.Support(ApiClient.createSupportChannelsApi(this)),
        )
        copilotRepository = CopilotRepository(ApiClient.createCopilotApi(this))
    }

    /**
     * Coil calls this through ImageLoaderFactory to build its app-wide loader, so image requests
     * use ApiClient's OkHttp client.
     */
    override fun newImageLoader(): ImageLoader =
        ImageLoader.Builder(this)
            .okHttpClient { ApiClient.okHttpClient(this) }
            .build()
}
