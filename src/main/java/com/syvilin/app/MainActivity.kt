/*
 * Hosts the app's Compose UI and routes incoming intents. onCreate reads the tasks and schedule
 * flags once for navigation, themes the UI and system bars from the settings flow, and passes the
 * intent to handle only on a fresh start; onNewIntent passes each later intent to handle. handle
 * posts record, meeting and recap requests to the container's launch channel, or imports viewed or
 * shared URIs one by one and then opens the last meeting imported.
 */
package com.syvilin.app

import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Parcelable
import android.widget.Toast
import androidx.activity.ComponentActivity
import androidx.activity.SystemBarStyle
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.collectAsState
import com.syvilin.app.ui.theme.SyviLinTheme
import com.syvilin.app.ui.theme.isDark
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class MainActivity : ComponentActivity() {

    /**
     * Throws ClassCastException unless the application class is SyviLinApp.
     */
    val container: AppContainer get() = (application as SyviLinApp).container

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Edge-to-edge with the default system bar styles until the theme is known.
        enableEdgeToEdge()
        // Read only here, never in handle, so an intent delivered to onNewIntent does not change
        // these flags; comparing with true makes a null intent count as false.
        val openTasks = intent?.getBooleanExtra(EXTRA_OPEN_TASKS, false) == true
        val openSchedule = intent?.getBooleanExtra(EXTRA_OPEN_SCHEDULE, false) == true
        // On recreation the same intent is still attached, so handling it again would post its
        // request twice.
        if (savedInstanceState == null) handle(intent)
        setContent {
            // collectAsState recomposes this block whenever the settings flow emits, so theme
            // changes take effect without restarting the activity.
            val settingsState = container.settingsStore.tags.collectAsState()
            val settings = settingsState.value
            val dark = isDark(settings.themeMode)
            // React to theme changes at runtime: re-run enableEdgeToEdge so the
            // system bar icons follow the app's dark or light theme.
            DisposableEffect(dark) {
                // Keyed on dark, so the bars are restyled only when the theme flips between light
                // and dark; the status bar stays fully transparent while the navigation bar gets a
                // translucent scrim.
                enableEdgeToEdge(
                    statusBarStyle = SystemBarStyle.auto(
                        lightScrim = Color.TRANSPARENT,
                        darkScrim = Color.TRANSPARENT,
                        detectDarkMode = { _ -> dark },
                    ),
                    navigationBarStyle = SystemBarStyle.auto(
                        lightScrim = LIGHT_SCRIM,
                        darkScrim = DARK_SCRIM,
                        detectDarkMode = { _ -> dark },
                    ),
                )
                // Nothing to undo, because the next run of this effect overwrites the bar styles.
                onDispose { }
            }
            SyviLinTheme(settings.themeMode, settings.dynamicColor) { AppNavigation(openTasks, openSchedule) }
        }
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        setIntent(intent)
        handle(intent)
    }

    /**
     * Routes a launch/share intent. Record, open-meeting and open-recap
     * requests are posted to [AppContainer.launches]; viewed or shared
     * audio is imported and the last imported meeting is opened.
     */
    fun handle(intent: Intent?) {
        if (intent == null) return

        // Checked first, so an intent carrying both a record flag and a meeting id starts a
        // recording and ignores the meeting.
        if (intent.action == ACTION_RECORD ||
            intent.getBooleanExtra(EXTRA_RECORD, false)
        ) {
            container.launches.post(LaunchRequest.Record)
            return
        }

        intent.getStringExtra(EXTRA_OPEN_MEETING)?.let { meetingId ->
            container.launches.post(LaunchRequest.OpenMeeting(meetingId))
            // Returns from handle itself, not just from the let block.
            return
        }

        if (intent.getBooleanExtra(EXTRA_OPEN_RECAP, false)) {
            container.launches.post(LaunchRequest.OpenRecap)
            return
        }

        @Suppress("DEPRECATION") // pre-Tiramisu fallbacks of the typed getters below
        val uris: List<Uri> = when (intent.action) {
            // A view intent without data gives an empty list and stops at the empty check below.
            Intent.ACTION_VIEW -> listOfNotNull(intent.data)
            Intent.ACTION_SEND -> listOfNotNull(
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    intent.getParcelableExtra(Intent.EXTRA_STREAM, Uri::class.java)
                } else {
                    // Any extra that is not a Uri becomes null and is dropped by listOfNotNull.
                    intent.getParcelableExtra<Parcelable>(Intent.EXTRA_STREAM) as? Uri
                },
            )
            Intent.ACTION_SEND_MULTIPLE ->
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM, Uri::class.java).orEmpty()
                } else {
                    // Entries that are not Uri instances are dropped.
                    intent.getParcelableArrayListExtra<Parcelable>(Intent.EXTRA_STREAM).orEmpty()
                        .filterIsInstance<Uri>()
                }
            else -> return
        }
        if (uris.isEmpty()) return

        // For example, three URIs show "Importing 3 files…".
        Toast.makeText(
            this,
            if (uris.size == 1) "Importing into SyviLin…" else "Importing ${uris.size} files…",
            Toast.LENGTH_SHORT,
        ).show()
        container.scope.launch {
            var lastId: String? = null
            // URIs are imported one at a time, in list order.
            for (uri in uris) {
                try {
                    // Only a successful import updates lastId, so with A succeeding and B failing,
                    // meeting A is opened.
                    lastId = container.importer.import(uri)
                } catch (ce: CancellationException) {
                    // Rethrown so that cancelling the scope ends the loop instead of being
                    // reported as a failed import.
                    throw ce
                } catch (e: Exception) {
                    withContext(Dispatchers.Main) {
                        // Falls back to the exception's class name when it has no message; the
                        // loop then moves on to the next URI.
                        Toast.makeText(
                            this@MainActivity,
                            "Couldn't import: ${e.message ?: e.javaClass.simpleName}",
                            Toast.LENGTH_LONG,
                        ).show()
                    }
                }
            }
            // If every import failed, no meeting is opened.
            lastId?.let {
                container.launches.post(LaunchRequest.OpenMeeting(it))
            }
        }
    }

    /**
     * External callers must use these exact strings; some include an "extra." segment and some do
     * not.
     */
    companion object {
        const val ACTION_RECORD = "com.syvilin.app.action.RECORD"

        const val EXTRA_RECORD = "com.syvilin.app.extra.RECORD"

        const val EXTRA_OPEN_MEETING = "com.syvilin.app.OPEN_MEETING"

        const val EXTRA_OPEN_TASKS = "com.syvilin.app.OPEN_TASKS"

        const val EXTRA_OPEN_RECAP = "com.syvilin.app.OPEN_RECAP"

        const val EXTRA_OPEN_SCHEDULE = "com.syvilin.app.extra.OPEN_SCHEDULE"

        /** Navigation bar scrim in light mode. */
        private val LIGHT_SCRIM = Color.argb(0xe6, 0xff, 0xff, 0xff)

        /** Navigation bar scrim in dark mode. */
        private val DARK_SCRIM = Color.argb(0x80, 0x1b, 0x1b, 0x1b)
    }
}
