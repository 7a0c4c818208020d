/*
 * Drives a whole recording through the running app under Robolectric. A fake microphone feeds a
 * steady tone, and the test taps Record. It then starts by hand the foreground service the
 * recorder asked for, waits for the timer, saves a bookmark with a note, and holds the stop
 * control until the meeting screen replaces the recording screen. The app's container carries the
 * shared state: the recorder's state flow gives the meeting id, and the meetings store is polled
 * for the bookmark and the title. The final wait for Idle keeps the service shutdown inside the
 * test.
 */
package com.syvilin.app.ui.recording

import android.Manifest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTouchInput
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.syvilin.app.MainActivity
import com.syvilin.app.SyviLinApp
import com.syvilin.app.recording.RecordingService
import com.syvilin.app.recording.RecordingState
import com.syvilin.testing.await
import kotlin.math.sin
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.test.StandardTestDispatcher
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAudioRecord

@RunWith(RobolectricTestRunner::class)
class RecordingScreenTest {
    // On a device the screen's coroutines resume on the main thread; the default test dispatcher
    // would resume them on the thread that finished the work.
    @OptIn(ExperimentalTestApi::class)
    @get:Rule
    val compose = createEmptyComposeRule(StandardTestDispatcher())

    @Test
    fun recordMarkAMomentAndHoldToStopOpensTheMeeting() {
        // A 440 Hz tone at real-time pace: 16 kHz mono PCM16 is 32 bytes a millisecond.
        ShadowAudioRecord.setSourceProvider {
            // `n` counts samples across calls, so the sine carries on from one buffer to the next
            // without a phase jump.
            object : ShadowAudioRecord.AudioRecordSource {
                var n = 0L
                override fun readInByteArray(data: ByteArray, offset: Int, size: Int, isBlocking: Boolean): Int {
                    // Sleeping size/32 ms paces reads at real time; for example, a 3200-byte
                    // buffer sleeps 100 ms, so the on-screen clock can reach 00:01.
                    Thread.sleep(size / 32L)
                    for (i in 0 until size / 2) {
                        // Each sample has amplitude 8000 within the signed 16-bit range, and its
                        // phase moves 440/16000 of a cycle per sample.
                        val v = (8000 * sin(n++ * 2 * Math.PI * 440 / 16_000)).toInt()
                        // Little-endian order: the low byte goes first, and the high byte is taken
                        // with shr 8.
                        data[offset + 2 * i] = v.toByte()
                        data[offset + 2 * i + 1] = (v shr 8).toByte()
                    }
                    // Rounds an odd size down to whole samples; for example, 7 bytes requested
                    // gives 6 written.
                    return size / 2 * 2
                }
            }
        }
        val app = ApplicationProvider.getApplicationContext<SyviLinApp>()
        // Both permissions are granted up front, so starting the recorder and its notification
        // needs no request.
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.POST_NOTIFICATIONS)
        val container = app.container
        // With onboarding marked done, the activity opens on home rather than on setup.
        runBlocking { container.settingsStore.update { it.copy(onboardingDone = true) } }
        ActivityScenario.launch(MainActivity::class.java).use {
            compose.onNodeWithContentDescription("Record").performClick()
            // The recorder asked for its foreground service; run it as Android would.
            compose.await("the service start") { shadowOf(app).peekNextStartedService() != null }
            // nextStartedService pops the intent that was peeked above, and create() then
            // startCommand() run the service's lifecycle the way the system would.
            Robolectric.buildService(RecordingService::class.java, shadowOf(app).nextStartedService).create().startCommand(0, 1)
            // The cast fails the test if the recorder has not reached Recording by now, and the
            // meeting id it yields keys every store lookup below.
            val id = (container.recorder.state.value as RecordingState.Recording).meetingId
            // The timer shows 00:01 only once a second of paced audio has gone by.
            compose.await("the time to run") { compose.onAllNodes(hasText("00:01")).fetchSemanticsNodes().isNotEmpty() }

            compose.onNodeWithText("Mark this moment").performClick()
            // Lets the note dialog compose before the search for its text field.
            compose.waitForIdle()
            // onNode needs exactly one editable node, so this relies on the dialog's field being
            // the only one on screen.
            compose.onNode(hasSetTextAction()).performTextInput("pricing decision")
            compose.onNodeWithText("Save").performClick()
            compose.await("the noted bookmark") { container.meetings.peek(id)?.bookmarks?.singleOrNull()?.note == "pricing decision" }

            // The stop control is found by the label of its click action, not by visible text.
            val stop = SemanticsMatcher("hold to stop") { it.config.getOrNull(SemanticsActions.OnClick)?.label == "Stop and write the notes" }
            // Held for a second; the screen leaves before the finger does.
            compose.onNode(stop).performTouchInput { down(center) }
            // Moves the Compose clock on one second while the finger is still down, so the hold
            // completes without real waiting.
            compose.mainClock.advanceTimeBy(1_000)
            compose.await("the stop") { container.recorder.state.value !is RecordingState.Recording }
            // The meeting replaces the recording screen.
            compose.await("the meeting screen") { compose.onAllNodes(hasText("Transcript")).fetchSemanticsNodes().isNotEmpty() }
            // The recording screen's action is gone, which shows the screen was replaced and not
            // just covered.
            compose.onNodeWithText("Mark this moment").assertDoesNotExist()
            // onFirst because the meeting title can appear in more than one node.
            compose.onAllNodesWithText(container.meetings.peek(id)!!.title).onFirst().assertExists()
            // Idle again before the test ends, so the app's reaction to it (ending the recording service) runs within it.
            compose.await("the recorder idle") { container.recorder.state.value == RecordingState.Idle }
        }
    }
}
