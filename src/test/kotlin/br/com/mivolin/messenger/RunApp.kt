package br.com.mivolin.messenger

import android.app.Activity
import android.app.Notification
import android.app.NotificationManager
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.isRoot
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.printToString
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import br.com.mivolin.messenger.core.network.ApiClient
import br.com.mivolin.messenger.push.MivoLinFirebaseMessagingService
import br.com.mivolin.messenger.stubs.StubServer
import com.google.firebase.messaging.RemoteMessage
import java.io.File
import java.time.Duration
import kotlin.math.abs
import org.junit.After
import org.junit.AfterClass
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowMediaPlayer

/**
 * Not a test: the app's start command. Starts the stand-in server (stubs/StubServer: HTTP API +
 * realtime on 127.0.0.1, seeded from stubs/seed.json), points the app at it, starts MainActivity
 * under Robolectric, runs the steps given on the command line and, after the start and after
 * every step, prints the visible texts and writes a screenshot target/screenshots/app-<n>.png.
 * (RunApp is excluded from the normal test run.)
 *
 *   mvn -B test -Dtest=RunApp -Dapp.steps="type:E-mail=ana@example.com;type:Senha=senha123;click:Entrar"
 *   mvn -B test -Dtest=RunApp -Dapp.click="Entrar,Mariana Costa"       (clicks only, comma-separated)
 *
 * app.steps: steps separated by ';' (write '\;' for a ';' inside a step):
 *   click:<text>            click the first node whose text (or content description) is <text>;
 *                           exact match first, else a substring match; click:<text>#2 = the 2nd match
 *   type:<label>=<value>    type <value> into the text field labelled <label> (label, placeholder or
 *                           current text, substring); type:#2=<value> = the 2nd text field on screen
 *   clear:<label>           empty that text field (same matching as type)
 *   scroll:<text>           scroll the node with <text> into view
 *   wait:<text>             wait (up to 15 s) until <text> is on screen
 *   sleep:<ms>              let the app run <ms> milliseconds (refresh loops, realtime)
 *   toggle:<label>          flip the switch on the row labelled <label>
 *   back                    press Back
 *   restart                 finish MainActivity and start a new one (the saved session is restored)
 *   clock:<ms>              let <ms> ms of app time pass (delays: recording timer, refresh loops)
 *   customer:<leadId>=<text> a customer's WhatsApp message arrives for that lead (realtime publishes)
 *   release:<code>=<name>   the server now offers app version <code>/<name> in the update manifest
 *   shot                    only print and shoot
 * The phone's and Firebase's parts (stand-ins: they hand the app what the real ones would):
 *   grant:<permission>      the user allows <permission> (CAMERA, RECORD_AUDIO, POST_NOTIFICATIONS...),
 *                           answering the app's pending request for it
 *   pick:<name>=<bytes>     the open gallery or document picker returns a file <name> of <bytes> bytes
 *   camera:<bytes>          the open camera writes <bytes> bytes to the app's output Uri and returns OK
 *   mic:<bytes>             the microphone: <bytes> bytes in the file being recorded
 *   speaker:<ms>            the speaker plays any audio, <ms> ms long
 *   fcmtoken:<token>        Firebase hands the app a new push token
 *   push:<leadId>           Firebase delivers a push for that lead (printed as APP NOTIFICATION)
 *   tapnotification         tap the newest notification
 * Other properties: -Dapp.tree=true also prints the semantics trees; -Dstub.release=<code> offers a
 * newer version before the app starts; -Dscreenshots.dir=<dir>.
 * Seeded accounts (password senha123): ana@example.com (two agencies -> agency picker),
 * bruno@example.com (one agency), carla@example.com (two agencies).
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "h891dp-xhdpi") // only the height: see DIALOG_SAFE_PHONE
class RunApp {
    @get:Rule
    val rule = createEmptyComposeRule()
    private val app: MivoLinMessengerApp get() = ApplicationProvider.getApplicationContext()
    private val notifications get() = app.getSystemService(NotificationManager::class.java)!!
    private var scenario: ActivityScenario<MainActivity>? = null
    private val activity: MainActivity get() {
        var current: MainActivity? = null
        scenario!!.onActivity { current = it }
        return current!!
    }
    private val firebase by lazy { Robolectric.setupService(MivoLinFirebaseMessagingService::class.java) }

    companion object {
        lateinit var server: StubServer
        // PackageManager's hidden extras of a permission request and its answer
        const val PERMISSION_NAMES = "android.content.pm.extra.REQUEST_PERMISSIONS_NAMES"
        const val PERMISSION_RESULTS = "android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS"

        @JvmStatic
        @BeforeClass
        fun startServer() {
            server = StubServer().start()
            System.getProperty("stub.release")?.toIntOrNull()?.let { server.publishRelease(it, "$it.0.0", "Nova versão disponível.") }
            // before the Application is created, so every API and the realtime client use the stand-in
            System.setProperty("mivolin.server.url", server.url)
            ApiClient.baseUrl = server.url
            println("STUB SERVER: ${server.url}")
        }

        @JvmStatic
        @AfterClass
        fun stopServer() = server.shutdown()
    }

    @Test
    fun run() {
        val steps = System.getProperty("app.steps")?.let { splitSteps(it) }
            ?: System.getProperty("app.click", "").split(',').map { it.trim() }.filter { it.isNotEmpty() }.map { "click:$it" }
        scenario = ActivityScenario.launch(MainActivity::class.java)
        settle()
        shoot(0, "start")
        steps.forEachIndexed { i, step ->
            runStep(step)
            settle()
            shoot(i + 1, step)
        }
    }

    @After
    fun close() { scenario?.close() }

    private fun splitSteps(spec: String): List<String> =
        spec.replace("\\;", "\u0000").split(';').map { it.replace('\u0000', ';').trim() }.filter { it.isNotEmpty() }

    private fun runStep(step: String) {
        val kind = step.substringBefore(':')
        val arg = step.substringAfter(':', "")
        when (kind) {
            "click" -> byText(arg).performClick()
            "type" -> field(arg.substringBefore('=')).performTextInput(arg.substringAfter('='))
            "clear" -> field(arg).performTextClearance()
            "scroll" -> byText(arg).performScrollTo()
            "wait" -> rule.waitUntil(15_000) { matches(arg, exact = false).isNotEmpty() }
            "sleep" -> {
                val until = System.currentTimeMillis() + (arg.toLongOrNull() ?: 1000)
                while (System.currentTimeMillis() < until) { rule.waitForIdle(); Thread.sleep(50) }
            }
            "toggle" -> toggleBeside(arg).performClick()
            "back" -> activity.onBackPressedDispatcher.onBackPressed()
            "restart" -> {
                scenario!!.close()
                scenario = ActivityScenario.launch(MainActivity::class.java)
            }
            "clock" -> {
                val ms = arg.toLongOrNull() ?: 1000
                rule.mainClock.advanceTimeBy(ms)
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))
            }
            "grant" -> grant(if ('.' in arg) arg else "android.permission.$arg")
            "pick" -> activity.answerPicker(arg.substringBefore('=').trim(), arg.substringAfter('=').trim().toInt())
            "camera" -> activity.answerCamera(arg.trim().toInt())
            "mic" -> activity.speakIntoMic(arg.trim().toInt())
            "speaker" -> ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(arg.trim().toInt(), 0) }
            "fcmtoken" -> firebase.onNewToken(arg)
            "push" -> firebase.onMessageReceived(RemoteMessage.Builder("fcm@stub").addData("lead_id", arg.trim()).build())
            "tapnotification" -> tapNewestNotification()
            "customer" -> server.receiveCustomerMessage(arg.substringBefore('=').trim().toInt(), arg.substringAfter('='))
            "release" -> server.publishRelease(arg.substringBefore('=').trim().toInt(), arg.substringAfter('=', "2.0.0"), "Nova versão disponível.")
            "shot" -> Unit
            else -> error("unknown step '$step' (see RunApp's comment for the steps)")
        }
    }

    /**
     * The user allows [permission]; a pending system request for it gets the answer, the way the
     * permission screen returns it (the activity then takes new requests).
     */
    private fun grant(permission: String) {
        shadowOf(app).grantPermissions(permission)
        val shadow = shadowOf(activity)
        val request = shadow.peekNextStartedActivityForResult()?.intent ?: return
        val names = request.getStringArrayExtra(PERMISSION_NAMES)?.takeIf { permission in it } ?: return
        shadow.nextStartedActivityForResult
        val results = names.map { activity.checkSelfPermission(it) }.toIntArray()
        shadow.receiveResult(request, Activity.RESULT_OK, Intent().putExtra(PERMISSION_NAMES, names).putExtra(PERMISSION_RESULTS, results))
    }

    /** As the system does on a tap: the notification goes away and its intent reaches the running activity. */
    private fun tapNewestNotification() {
        val manager = notifications
        val newest = manager.activeNotifications.maxByOrNull { it.postTime } ?: error("no notification to tap")
        manager.cancel(newest.tag, newest.id)
        activity.tap(newest.notification)
    }

    /** The switch on the same row as the text [label] (the nearest one below their common parent). */
    private fun toggleBeside(label: String): SemanticsNodeInteraction {
        val labelNode = rule.onAllNodes(hasText(label), useUnmergedTree = true)
            .fetchSemanticsNodes(atLeastOneRootRequired = false).firstOrNull()
            ?: error("no text '$label'; on screen: ${visibleTexts()}")
        fun toggles(node: SemanticsNode): List<SemanticsNode> =
            node.children.flatMap { toggles(it) } + listOfNotNull(node.takeIf { isToggleable().matches(it) })
        var parent = labelNode.parent
        while (parent != null && toggles(parent).isEmpty()) parent = parent.parent
        val nearest = parent?.let { p -> toggles(p).minByOrNull { abs(it.boundsInRoot.center.y - labelNode.boundsInRoot.center.y) } }
            ?: error("no switch beside '$label'")
        return rule.onNode(SemanticsMatcher("node ${nearest.id}") { it.id == nearest.id }, useUnmergedTree = true)
    }

    /** "text" or "text#n": exact text/content description first, else substring. */
    private fun byText(spec: String): SemanticsNodeInteraction {
        val (text, index) = splitIndex(spec)
        val found = matches(text, exact = true).ifEmpty { matches(text, exact = false) }
        check(found.size >= index) { "no node with text '$text' (#$index); on screen: ${visibleTexts()}" }
        return found[index - 1]
    }

    private fun matches(text: String, exact: Boolean): List<SemanticsNodeInteraction> {
        val matcher = hasText(text, substring = !exact) or hasContentDescription(text, substring = !exact)
        val nodes = rule.onAllNodes(matcher, useUnmergedTree = true)
        return (0 until nodes.fetchSemanticsNodes(atLeastOneRootRequired = false).size).map { nodes[it] }
    }

    private fun field(spec: String): SemanticsNodeInteraction {
        val fields = rule.onAllNodes(hasSetTextAction())
        val count = fields.fetchSemanticsNodes().size
        if (spec.startsWith("#")) return fields[spec.drop(1).toInt() - 1]
        val labelled = rule.onAllNodes(hasSetTextAction() and hasText(spec, substring = true))
        if (labelled.fetchSemanticsNodes().isNotEmpty()) return labelled[0]
        check(count > 0) { "no text field on screen; on screen: ${visibleTexts()}" }
        // a label or placeholder drawn as its own text: the field holding it, else the first field below it
        fun textNodes(substring: Boolean) = rule.onAllNodes(hasText(spec, substring = substring), useUnmergedTree = true)
            .fetchSemanticsNodes(atLeastOneRootRequired = false)
        val label = (textNodes(false).firstOrNull() ?: textNodes(true).firstOrNull())?.boundsInRoot
            ?: error("no text field labelled '$spec' among $count; on screen: ${visibleTexts()}")
        val boxes = fields.fetchSemanticsNodes().map { it.boundsInRoot }
        val inside = boxes.indexOfFirst { it.contains(label.center) }
        val below = boxes.withIndex().filter { it.value.top >= label.top }.minByOrNull { it.value.top - label.top }?.index
        return fields[if (inside >= 0) inside else below ?: error("no text field near '$spec'; on screen: ${visibleTexts()}")]
    }

    private fun splitIndex(spec: String): Pair<String, Int> {
        val i = spec.lastIndexOf('#')
        val n = if (i > 0) spec.substring(i + 1).toIntOrNull() else null
        return if (n != null) spec.substring(0, i) to n else spec to 1
    }

    /** Lets the app finish what the last step started: UI idle and no new requests for ~0.6 s. */
    private fun settle() {
        val deadline = System.currentTimeMillis() + 10_000
        var last = -1
        var quiet = 0
        while (quiet < 4 && System.currentTimeMillis() < deadline) {
            rule.waitForIdle()
            Thread.sleep(150)
            val now = server.requestCount
            if (now == last) quiet++ else quiet = 0
            last = now
        }
        rule.waitForIdle()
    }

    private fun visibleTexts(): List<String> {
        val out = mutableListOf<String>()
        fun walk(node: SemanticsNode) {
            node.config.getOrNull(SemanticsProperties.Text)?.forEach { out += it.text }
            node.config.getOrNull(SemanticsProperties.EditableText)?.let { if (it.text.isNotEmpty()) out += "[${it.text}]" }
            node.config.getOrNull(SemanticsProperties.ContentDescription)?.forEach { out += "<$it>" }
            node.children.forEach { walk(it) }
        }
        rule.onAllNodes(isRoot(), useUnmergedTree = true).fetchSemanticsNodes(atLeastOneRootRequired = false).forEach { walk(it) }
        return out
    }

    private fun shoot(step: Int, label: String) {
        rule.waitForIdle()
        if (System.getProperty("app.tree") == "true") println(rule.onAllNodes(isRoot()).printToString())
        println("APP STEP $step ($label) TEXTS: ${visibleTexts().joinToString(" | ")}")
        notifications.activeNotifications.forEach {
            val extras = it.notification.extras
            println("APP NOTIFICATION (${it.notification.channelId}): ${extras.getString(Notification.EXTRA_TITLE)} - ${extras.getCharSequence(Notification.EXTRA_TEXT)}")
        }
        // a dialog or bottom sheet is a window of its own: draw the topmost one if it is showing
        val dialog = ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }
        val bitmap = if (dialog != null) captureOver(activity, dialog.window!!) else capture(activity)
        println("APP SCREENSHOT: ${write(bitmap, "app-$step.png").absolutePath}")
    }

    private fun capture(activity: Activity): Bitmap {
        val view = activity.window.decorView
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        return bitmap
    }

    /** the activity with a dialog window drawn over it, centred as the window manager would */
    private fun captureOver(activity: Activity, window: android.view.Window): Bitmap {
        val bitmap = capture(activity)
        val canvas = Canvas(bitmap)
        canvas.drawColor(0x66000000)
        val view = window.decorView
        canvas.translate((bitmap.width - view.width) / 2f, (bitmap.height - view.height) / 2f)
        view.draw(canvas)
        return bitmap
    }

    private fun write(bitmap: Bitmap, name: String): File {
        val dir = File(System.getProperty("screenshots.dir", "target/screenshots"))
        dir.mkdirs()
        val file = File(dir, name)
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        return file
    }
}
