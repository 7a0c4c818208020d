/*
 * Robolectric tests for the note editor. newNote finds the new note's file by comparing the notes
 * folder before and after tapping New note. waitForSave advances the main looper in 500 ms steps
 * so delayed saves run, then reads that file. Settings are written before the activity launches,
 * and the mock server's reply is queued before the AI action is tapped.
 */
package com.syvilin.app.ui.notes

import android.os.Looper
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.lifecycle.Lifecycle
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.syvilin.app.MainActivity
import com.syvilin.app.SyviLinApp
import com.syvilin.core.ai.ProviderId
import com.syvilin.core.ai.ProviderSettings
import com.syvilin.testing.await
import java.io.File
import java.time.Duration
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.test.StandardTestDispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

// Jobs: write a note (autosave, a blank note deletes itself) and run an AI action on it.
@OptIn(ExperimentalTestApi::class)
@RunWith(RobolectricTestRunner::class)
class NoteScreenTest {
    // A standard dispatcher resumes Home's "New note" coroutine on the main thread, as AndroidUiDispatcher does on a device.
    @get:Rule val compose = createEmptyComposeRule(StandardTestDispatcher())
    private val server = MockWebServer()
    private val app = ApplicationProvider.getApplicationContext<SyviLinApp>()
    private val notesDir = File(app.filesDir, "notes")

    @After fun stop() = server.shutdown()

    /**
     * listFiles returns null while the folder does not exist; orEmpty makes that an empty set.
     */
    private fun noteFiles() = notesDir.listFiles().orEmpty().toSet()

    /** Opens a new note from Home's Notes tab; returns its file. */
    private fun newNote(): File {
        val before = noteFiles()
        compose.onAllNodesWithText("Notes").onFirst().performClick()
        compose.onNodeWithContentDescription("New note").performClick()
        compose.await("the new note's file") { (noteFiles() - before).isNotEmpty() }
        // single fails if more than one new file appeared.
        return (noteFiles() - before).single()
    }

    private fun waitForSave(note: File, contains: String) = compose.await("the note saved") {
        // 500 ms is longer than the 400 ms save delay, so each poll lets a pending save run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
        note.readText().contains(contains)
    }

    @Test
    fun typedTextIsSavedAndAPresetActionsAnswerIsAppendedBelowIt() {
        server.enqueue(MockResponse().setBody("""{"message":{"content":"- Prices rise in May"},"done":true}""" + "\n"))
        runBlocking {
            app.container.settingsStore.update {
                it.copy(onboardingDone = true, chatProvider = ProviderId.OLLAMA, providers = mapOf(ProviderId.OLLAMA to ProviderSettings(baseUrl = server.url("/").toString())))
            }
        }
        ActivityScenario.launch(MainActivity::class.java).use {
            val note = newNote()
            // The editor is found by its placeholder text, which keeps it apart from other text
            // fields.
            compose.onNode(hasSetTextAction() and hasText("Type, or tap the mic", substring = true)).performTextInput("Vendor call: prices up")
            waitForSave(note, "Vendor call: prices up")

            compose.onNodeWithContentDescription("AI").performClick()
            compose.onNodeWithText("Summarise").performClick()
            compose.await("the answer") { compose.onAllNodesWithText("Append").fetchSemanticsNodes().isNotEmpty() }
            compose.onNodeWithText("Append").performClick()
            waitForSave(note, "Prices rise in May")
            // The prompt sent for Summarise includes the note's typed text.
            assertTrue(server.takeRequest().body.readUtf8().contains("Vendor call: prices up"))
            // Append adds a blank line, then a "## Summarise" heading, then the answer. For
            // example, the typed text plus the reply gives "Vendor call: prices up\n\n##
            // Summarise\n- Prices rise in May".
            compose.await("the appended answer") { compose.onAllNodesWithText("Vendor call: prices up\n\n## Summarise\n- Prices rise in May").fetchSemanticsNodes().isNotEmpty() }
        }
    }

    @Test
    fun aNoteLeftBlankIsDeletedOnLeaving() {
        runBlocking { app.container.settingsStore.update { it.copy(onboardingDone = true) } }
        ActivityScenario.launch(MainActivity::class.java).use {
            val note = newNote()
            // Nothing is typed, so leaving should delete the blank note's file.
            compose.onNodeWithContentDescription("Back").performClick()
            compose.waitForIdle()
            compose.await("the note deleted") { !note.exists() }
            compose.mainClock.autoAdvance = false // Home's frames would keep the standard dispatcher from idling at teardown
        }
    }

    @Test
    fun anEditMadeJustBeforeTheScreenIsDestroyedIsSaved() {
        runBlocking { app.container.settingsStore.update { it.copy(onboardingDone = true) } }
        ActivityScenario.launch(MainActivity::class.java).use { scenario ->
            val note = newNote()
            // The clock stands still, so the edit's 400 ms save delay has not passed when the activity goes.
            compose.mainClock.autoAdvance = false
            compose.onNode(hasSetTextAction() and hasText("Type, or tap the mic", substring = true)).performTextInput("Closing at once")
            // Destroys the activity while the debounced save is still pending.
            scenario.moveToState(Lifecycle.State.DESTROYED)
            // Polls in real time for up to 10 s, because the frozen Compose clock makes
            // Compose-based waiting useless here.
            val end = System.currentTimeMillis() + 10_000
            while (!note.readText().contains("Closing at once")) {
                check(System.currentTimeMillis() < end) { "the edit was not saved" }
                Thread.sleep(50)
            }
        }
    }
}
