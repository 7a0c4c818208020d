package com.syvilin.app

import android.Manifest
import android.animation.ValueAnimator
import android.app.Activity
import android.app.AlarmManager
import android.app.Notification
import android.app.NotificationManager
import android.app.Service
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.net.Uri
import android.os.Looper
import android.provider.DocumentsContract
import android.widget.Toast
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.isRoot
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextReplacement
import androidx.compose.ui.test.performTouchInput
import androidx.lifecycle.Lifecycle
import androidx.test.core.app.ApplicationProvider
import androidx.work.ListenableWorker
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkInfo
import androidx.work.WorkManager
import androidx.work.WorkQuery
import com.syvilin.testing.FolderDocuments
import com.syvilin.testing.TestKeystore
import com.syvilin.testing.TestWorkManager
import java.io.File
import java.time.Duration
import kotlin.math.abs
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import kotlinx.coroutines.test.StandardTestDispatcher
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowAudioRecord
import org.robolectric.util.ReflectionHelpers

/**
 * Not a test: the start command (README, "Start the app"). It starts SyviLinApp and MainActivity under
 * Robolectric as Android would, on a tall phone window with the platform key store the host gives, does the
 * user's part, and after each step prints the texts on screen, the notifications posted, the Toasts shown and
 * the activities started since, and writes a screenshot. System properties:
 *  startapp.action, startapp.extras (k=v,... ; true/false become booleans), startapp.data (files, comma
 *  separated; VIEW reads the first as the data, SEND puts it in EXTRA_STREAM, SEND_MULTIPLE all of them),
 *  startapp.mic (a 16 kHz mono PCM16 WAV the microphone plays once, then silence), startapp.steps (a file,
 *  one step a line: `tap TEXT`, `type LABEL=TEXT` (replaces the field's text; LABEL may be part of its
 *  label or text; `\n` is a line break), `hold TEXT [seconds]` (default 1), `back`, `scroll TEXT`, `wait` or
 *  `wait N` seconds, `pick FILE` (answers the last file picker with FILE, a folder picker with its content:// tree),
 *  `due` (fires the earliest alarm and runs the enqueued work now), `away` (stops the activity, as the Home
 *  key does), `notification TITLE` (taps the latest notification with that title)), startapp.out (screenshot
 *  folder, default target/startapp). TEXT is a text, content description or click label, scrolled into view
 *  first; tap and hold take the first match with a click action, `TEXT#N` (and `LABEL#N=`) the Nth. `~PATTERN`
 *  in place of a text or title is a regular expression the whole text matches (part of it for LABEL);
 *  `ROLE@TEXT` is the node of that role (Button, Checkbox, Switch, ...) nearest TEXT, for a control with no text.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
// A phone 320 dp wide and tall: from 340 dp on, a dialog holding a text field never goes idle under
// Robolectric (robolectric/robolectric#8460).
@Config(qualifiers = "w320dp-h1200dp", shadows = [StartAppMediaRecorder::class])
class StartApp {
    // As on a device, the screens' coroutines resume on the main thread (the default test
    // dispatcher resumes them on whatever thread finished the work).
    @OptIn(ExperimentalTestApi::class)
    @get:Rule
    val compose = createEmptyComposeRule(StandardTestDispatcher())

    @get:Rule
    val keystore = TestKeystore()

    private val out = File(System.getProperty("startapp.out", "target/startapp")).absoluteFile

    @Test
    fun run() {
        val context = ApplicationProvider.getApplicationContext<SyviLinApp>()
        System.getProperty("startapp.mic")?.let { feedMicrophone(File(it)) }
        Robolectric.setupContentProvider(FolderDocuments::class.java, FolderDocuments.AUTHORITY)
        playMediaFiles()
        // Animator duration scale off, a phone's developer option: a View animation (a ripple) asks for frame after
        // frame, and Robolectric moves the clock 15 ms a frame, seconds ahead of the steps' time.
        ValueAnimator.setDurationScale(0f)
        val intent = context.packageManager.getLaunchIntentForPackage(context.packageName)!!
        System.getProperty("startapp.action")?.let { intent.action = it }
        System.getProperty("startapp.extras")?.split(',')?.filter { '=' in it }?.forEach {
            val (k, v) = it.split('=', limit = 2)
            if (v == "true" || v == "false") intent.putExtra(k, v.toBoolean()) else intent.putExtra(k, v)
        }
        System.getProperty("startapp.data")?.split(',')?.map { Uri.fromFile(File(it).absoluteFile) }?.let {
            when (intent.action) {
                Intent.ACTION_SEND -> intent.putExtra(Intent.EXTRA_STREAM, it[0])
                Intent.ACTION_SEND_MULTIPLE -> intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, ArrayList(it))
                else -> intent.data = it[0]
            }
        }
        val posted = mutableSetOf<Notification>()
        val toasts = mutableSetOf<Toast>()
        // Robolectric's own controller, not ActivityScenario: that one loses the activity once a new intent replaces its own.
        Robolectric.buildActivity(MainActivity::class.java, intent).setup().use { launched ->
            var app = launched
            var n = 0
            fun show(step: String) {
                compose.mainClock.advanceTimeBy(100)
                compose.waitForIdle()
                // Services the app asked for start as Android would start them.
                while (shadowOf(context).peekNextStartedService() != null) {
                    val intent = shadowOf(context).nextStartedService
                    Robolectric.buildService(Class.forName(intent.component!!.className) as Class<Service>, intent).create().startCommand(0, 1)
                }
                compose.waitForIdle()
                val texts = mutableListOf<String>()
                fun walk(node: SemanticsNode) {
                    node.config.getOrNull(SemanticsProperties.Text)?.forEach { texts += it.text }
                    node.config.getOrNull(SemanticsProperties.EditableText)?.let { texts += "«$it»" }
                    node.config.getOrNull(SemanticsProperties.ContentDescription)?.forEach { texts += "[$it]" }
                    node.children.forEach(::walk)
                }
                // Every window: the activity's and any dialog's; none while the app is away.
                if (app.get().lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED)) compose.onAllNodes(isRoot(), useUnmergedTree = true).fetchSemanticsNodes().forEach(::walk)
                val shot = File(out, "%02d.png".format(n++))
                app.get().let { activity ->
                    val view = activity.window.decorView
                    val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
                    view.draw(Canvas(bitmap))
                    out.mkdirs()
                    shot.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
                }
                println("=== $step\n=== texts: $texts")
                shadowOf(context.getSystemService(NotificationManager::class.java)).allNotifications.filter(posted::add).forEach {
                    println("=== notification: ${it.channelId} | ${it.extras.getCharSequence(Notification.EXTRA_TITLE)} | ${it.extras.getCharSequence(Notification.EXTRA_TEXT)}")
                }
                shadowOf(context).shownToasts.filter(toasts::add).forEach { println("=== toast: ${ReflectionHelpers.getField<String>(shadowOf(it), "text")}") }
                generateSequence { shadowOf(context).nextStartedActivity }.forEach { println("=== started: ${describe(it)}") }
                println("=== screenshot: $shot")
            }
            show("start")
            val steps = System.getProperty("startapp.steps")?.let { File(it).readLines() }.orEmpty()
            for (line in steps.map { it.trim() }.filter { it.isNotEmpty() && !it.startsWith("#") }) {
                val (verb, arg) = (line.split(' ', limit = 2) + "").let { it[0] to it[1] }
                when (verb) {
                    "tap" -> find(arg).performClick()
                    "type" -> arg.split('=', limit = 2).let { (label, text) ->
                        find(label, field = true).performTextReplacement(text.replace("\\n", "\n"))
                    }
                    "hold" -> arg.substringAfterLast(' ').toDoubleOrNull().let { seconds ->
                        find(if (seconds == null) arg else arg.substringBeforeLast(' ')).performTouchInput {
                            down(center)
                            advanceEventTime(((seconds ?: 1.0) * 1000).toLong())
                            up()
                        }
                    }
                    "back" -> app.get().onBackPressedDispatcher.onBackPressed()
                    "scroll" -> find(arg)
                    "wait" -> repeat(((arg.toDoubleOrNull() ?: 0.0) * 10).toInt()) {
                        Thread.sleep(100)
                        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
                        compose.mainClock.advanceTimeBy(100)
                    }
                    // Robolectric hands the started activities back newest first.
                    "pick" -> generateSequence { shadowOf(context).nextStartedActivityForResult }.first { it.requestCode >= 0 }.let { asked ->
                        val file = File(arg).absoluteFile
                        val uri = when (asked.intent.action) {
                            Intent.ACTION_OPEN_DOCUMENT_TREE -> DocumentsContract.buildTreeDocumentUri(FolderDocuments.AUTHORITY, file.path)
                            Intent.ACTION_CREATE_DOCUMENT -> FolderDocuments.document(context, file)
                            else -> Uri.fromFile(file)
                        }
                        shadowOf(app.get()).receiveResult(asked.intent, Activity.RESULT_OK, Intent().setData(uri))
                    }
                    "due" -> due(context)
                    "away" -> app.pause().stop()
                    "notification" -> {
                        // The latest with that title; a tap sends its content intent and cancels it if it auto-cancels.
                        val manager = context.getSystemService(NotificationManager::class.java)
                        val tapped = manager.activeNotifications.lastOrNull { regex(arg).matches(it.notification.extras.getCharSequence(Notification.EXTRA_TITLE) ?: "") }
                            ?: error("no notification $arg")
                        if (tapped.notification.flags and Notification.FLAG_AUTO_CANCEL != 0) manager.cancel(tapped.tag, tapped.id)
                        tapped.notification.contentIntent.send()
                        // As Android delivers it to the single-top MainActivity: a cleared task starts it anew, else
                        // the running one gets the intent (paused first if resumed) and is brought to the front.
                        val started = shadowOf(context).nextStartedActivity
                        if (started.flags and Intent.FLAG_ACTIVITY_CLEAR_TASK != 0) {
                            app.close()
                            app = Robolectric.buildActivity(MainActivity::class.java, started).setup()
                        } else {
                            val resumed = app.get().lifecycle.currentState == Lifecycle.State.RESUMED
                            if (resumed) app.pause()
                            app.newIntent(started)
                            if (!resumed) app.restart()
                            app.resume().topActivityResumed(true)
                        }
                    }
                    else -> error("unknown step: $line")
                }
                show(line)
            }
            // The activity a cleared task started too (`use` closes only the first).
            app.close()
        }
    }

    /**
     * The node [name] names (its text, content description or click label; `NAME#N` the Nth match), the
     * first with a click action if any has one, with the scrolling containers around it scrolled, outer
     * first, each along the axis where it lies off it, to show it. A node not there yet (a lazy list's) is looked for by scrolling the largest
     * container on, then back. A [field] is a text field whose label or text holds [name].
     */
    private fun find(name: String, field: Boolean = false): SemanticsNodeInteraction {
        val (whole, n) = Regex("(.*)#(\\d+)").matchEntire(name)?.destructured?.let { (t, n) -> t to n.toInt() } ?: (name to 1)
        val (role, text) = Regex("(\\w+)@(.*)").matchEntire(whole)?.destructured?.let { (r, t) -> r to t } ?: (null to whole)
        val regex = regex(text)
        val named = SemanticsMatcher(text) { node ->
            with(node.config) {
                getOrNull(SemanticsProperties.Text).orEmpty().map { it.text } + getOrNull(SemanticsProperties.ContentDescription).orEmpty() +
                    listOfNotNull(getOrNull(SemanticsProperties.EditableText)?.text, getOrNull(SemanticsActions.OnClick)?.label)
            }.any { if (field) regex.containsMatchIn(it) else regex.matches(it) }
        }
        val matcher = when {
            field -> hasSetTextAction() and named
            // A control with no text of its own: in the smallest group around the text (hidden texts count) that
            // holds nodes of that role, the one whose middle is nearest the text's.
            role != null -> SemanticsMatcher("$role@$text") { node ->
                fun SemanticsNode.all(): Sequence<SemanticsNode> = sequenceOf(this) + children.asSequence().flatMap { it.all() }
                fun SemanticsNode.isRole() = config.getOrNull(SemanticsProperties.Role)?.toString() == role
                fun SemanticsNode.middle() = positionInRoot.y + size.height / 2f
                node.isRole() && compose.onAllNodes(named, useUnmergedTree = true).fetchSemanticsNodes().any { t ->
                    generateSequence(t) { it.parent }.map { group -> group.all().filter { it.isRole() } }.firstOrNull { it.any() }
                        ?.minByOrNull { abs(it.middle() - t.middle()) }?.id == node.id
                }
            }
            else -> named
        }
        // How far [box] scrolls to bring [at] to its middle, along each axis it scrolls and [at] lies off it.
        fun SemanticsNode.toShow(at: Offset) = with(boundsInRoot) {
            Offset(
                if (SemanticsProperties.HorizontalScrollAxisRange in config && at.x !in left..right) at.x - center.x else 0f,
                if (SemanticsProperties.VerticalScrollAxisRange in config && at.y !in top..bottom) at.y - center.y else 0f,
            )
        }
        var back = 1f
        repeat(60) {
            val all = compose.onAllNodes(matcher).fetchSemanticsNodes().filter { it.layoutInfo.isPlaced } // not a lazy list's prefetched item
            val node = all.filter(hasClickAction()::matches).ifEmpty { all }.getOrNull(n - 1)
            val center = node?.run { positionInRoot + Offset(size.width / 2f, size.height / 2f) } // boundsInRoot is clipped
            val box = if (node == null) {
                compose.onAllNodes(hasScrollAction()).fetchSemanticsNodes().filter { box ->
                    listOf(SemanticsProperties.VerticalScrollAxisRange, SemanticsProperties.HorizontalScrollAxisRange).any {
                        val axis = box.config.getOrNull(it)
                        axis != null && if (back > 0) axis.value() < axis.maxValue() else axis.value() > 0
                    }
                }.maxByOrNull { it.size.width * it.size.height }
            } else generateSequence(node.parent) { it.parent }.lastOrNull { SemanticsActions.ScrollBy in it.config && it.toShow(center!!) != Offset.Zero }
            when {
                node != null && box == null -> return compose.onNode(matcher and SemanticsMatcher("node ${node.id}") { it.id == node.id })
                box == null -> if (back > 0) back = -1f else error("no node shows $name")
                center == null -> box.config[SemanticsActions.ScrollBy].action!!(back * box.size.width * 0.8f, back * box.size.height * 0.8f)
                else -> box.toShow(center).let { box.config[SemanticsActions.ScrollBy].action!!(it.x, it.y) }
            }
            compose.mainClock.advanceTimeBy(500)
            compose.waitForIdle()
        }
        error("could not scroll $name into view")
    }

    /** `~PATTERN`: a regular expression; else the text itself. */
    private fun regex(text: String) = if (text.startsWith("~")) Regex(text.drop(1)) else Regex(Regex.escape(text))

    /** Fires the earliest alarm the app has set and runs each work it has enqueued now, printing what ran. */
    private fun due(context: Context) {
        val alarms = shadowOf(context.getSystemService(AlarmManager::class.java))
        alarms.peekNextScheduledAlarm()?.let {
            println("=== due: alarm ${describe(shadowOf(it.operation).savedIntent)}")
            alarms.fireAlarm(it)
        }
        val work = WorkManager.getInstance(context)
        for (info in work.getWorkInfos(WorkQuery.fromStates(WorkInfo.State.ENQUEUED)).get()) {
            val worker = info.tags.firstNotNullOf { runCatching { Class.forName(it).asSubclass(ListenableWorker::class.java) }.getOrNull() }
            println("=== due: work ${worker.simpleName} ${TestWorkManager.run(work, OneTimeWorkRequest.Builder(worker).build())}")
        }
    }

    /** An intent's action, type, data and the extras a share or e-mail carries; a chooser's title and intent. */
    private fun describe(intent: Intent): String = if (intent.action == Intent.ACTION_CHOOSER) {
        "chooser \"${intent.getCharSequenceExtra(Intent.EXTRA_TITLE)}\": ${describe(intent.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!)}"
    } else {
        @Suppress("DEPRECATION")
        mapOf(
            "action" to intent.action, "type" to intent.type, "data" to intent.data, "subject" to intent.getStringExtra(Intent.EXTRA_SUBJECT),
            "text" to intent.getCharSequenceExtra(Intent.EXTRA_TEXT), "email" to intent.getStringArrayExtra(Intent.EXTRA_EMAIL)?.toList(),
            "stream" to intent.extras?.get(Intent.EXTRA_STREAM),
        ).filterValues { it != null }.toString()
    }

    /** Feeds the WAV's PCM (after its 44-byte header) to AudioRecord once, from its start, then silence. */
    private fun feedMicrophone(wav: File) {
        val pcm = wav.readBytes().drop(44).toByteArray()
        // The user allows the microphone (and notifications) when asked.
        shadowOf(ApplicationProvider.getApplicationContext<SyviLinApp>())
            .grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.POST_NOTIFICATIONS)
        ShadowAudioRecord.setSource(
            object : ShadowAudioRecord.AudioRecordSource {
                var at = 0

                override fun readInByteArray(audioData: ByteArray, offsetInBytes: Int, sizeInBytes: Int, isBlocking: Boolean): Int {
                    Thread.sleep(sizeInBytes / 32L) // 16 kHz mono PCM16: 32 bytes a millisecond
                    for (i in 0 until sizeInBytes) audioData[offsetInBytes + i] = if (at < pcm.size) pcm[at++] else 0
                    return sizeInBytes
                }

                override fun readInShortArray(audioData: ShortArray, offsetInShorts: Int, sizeInShorts: Int, isBlocking: Boolean): Int {
                    val bytes = ByteArray(sizeInShorts * 2)
                    readInByteArray(bytes, 0, bytes.size, isBlocking)
                    for (i in 0 until sizeInShorts) {
                        audioData[offsetInShorts + i] = ((bytes[2 * i].toInt() and 0xff) or (bytes[2 * i + 1].toInt() shl 8)).toShort()
                    }
                    return sizeInShorts
                }
            },
        )
    }
}
