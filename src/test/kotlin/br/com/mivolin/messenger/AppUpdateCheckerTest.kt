/*
 * Points AppUpdateChecker at a mock manifest and checks that it reports an update only for a
 * higher versionCode and turns server errors into null.
 */
package br.com.mivolin.messenger

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import br.com.mivolin.messenger.core.update.*
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Só um versionCode maior que o instalado (1) é atualização; falhas contam como nenhuma. */
@RunWith(RobolectricTestRunner::class)
class AppUpdateCheckerTest {
    private val context: Context = ApplicationProvider.getApplicationContext()

    @Test
    fun onlyANewerVersionCodeIsAnUpdate() = runBlocking {
        // The dispatcher reads this var on every request, so reassigning it sets the manifest for
        // the next check.
        var manifest = jsonResponse("""{"versionCode":1,"versionName":"1.0"}""")
        val server = mockServer { request ->
            manifest.takeIf { request.path == "/" + AppUpdateChecker.MANIFEST_PATH }
        }
        // versionCode 1 equals the installed version, so there is no update.
        assertNull(AppUpdateChecker.checkForUpdate(context))
        manifest = jsonResponse("""{"versionCode":2,"versionName":"1.1","apkUrl":"https://x/app.apk","extra":1}""")
        // The unknown extra key is ignored, and the two fields the manifest leaves out come out as
        // false and null.
        assertEquals(UpdateInfo(2, "1.1", "https://x/app.apk", false, null), AppUpdateChecker.checkForUpdate(context))
        manifest = jsonResponse("""{"detail":"fora"}""", 500)
        assertNull(AppUpdateChecker.checkForUpdate(context))
        server.shutdown()
    }
}
