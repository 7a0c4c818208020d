package com.syvilin.app.autorecord

import android.Manifest
import android.app.AlarmManager
import android.os.Looper
import com.syvilin.app.SyviLinApp
import com.syvilin.app.recording.RecordingState
import com.syvilin.app.ui.schedule.ScheduleEditViewModel
import com.syvilin.core.calendar.ScheduledRecording
import com.syvilin.core.model.MeetingStatus
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAudioRecord

// A scheduled recording starting now is recorded by the alarm's tick and stopped by the tick at its end.
@RunWith(RobolectricTestRunner::class)
class AutoRecorderTest {
    private val app = RuntimeEnvironment.getApplication() as SyviLinApp

    private fun waitFor(what: String, done: () -> Boolean) {
        repeat(150) { if (done()) return else Thread.sleep(100) }
        error("timed out waiting for $what")
    }

    @Test fun aRecordingStartingNowStartsAndStopsAtItsEnd() = runBlocking {
        val c = app.container
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO)
        // Silence, 128 ms every 8 ms.
        ShadowAudioRecord.setSource(object : ShadowAudioRecord.AudioRecordSource {
            override fun readInByteArray(data: ByteArray, offset: Int, size: Int, isBlocking: Boolean): Int {
                Thread.sleep(8)
                return size
            }
        })
        val now = System.currentTimeMillis()
        c.settingsStore.update {
            it.copy(liveNotes = false, autoAnalyze = false, scheduledRecordings = listOf(ScheduledRecording("s1", "Standup", now - 1_000, now + 600_000)))
        }
        c.visibility.started = 1 // on screen: the recording starts at once, not from the full-screen notification

        c.autoRecorder.tick(refresh = false)
        val active = c.autoRecorder.state.value.active!!
        assertEquals("Standup", c.meetings.get(active.meetingId)!!.title)
        assertEquals(now + 600_000, active.end)
        assertTrue(c.recorder.beginCapture()) // RecordingService's part once its notification is up
        waitFor("recording") { (c.recorder.state.value as? RecordingState.Recording)?.meetingId == active.meetingId }

        // Its end comes: the stored end is brought to now (the test can't wait ten minutes), then the alarm's tick.
        @Suppress("UNCHECKED_CAST")
        val store = AutoRecorder::class.java.getDeclaredField("store").apply { isAccessible = true }.get(c.autoRecorder) as AutoRecordStore
        // Under the scheduler's lock, so a tick that the recorder's start set off can't write the old end back.
        val lock = AutoRecorder::class.java.getDeclaredField("mutex").apply { isAccessible = true }.get(c.autoRecorder) as Mutex
        lock.withLock { store.update { it.copy(active = it.active!!.copy(end = System.currentTimeMillis())) } }
        c.autoRecorder.tick(refresh = false)

        assertNull(c.autoRecorder.state.value.active)
        waitFor("the recording handed over") { c.meetings.get(active.meetingId)!!.status != MeetingStatus.RECORDING }
        // Idle again before the test ends, so the app's reaction to it (ending the recording service) runs within it.
        waitFor("the recorder idle") { c.recorder.state.value == RecordingState.Idle }
    }

    // A schedule saved in the editor sets its alarm, with no other tick in between.
    @Test fun aScheduleSavedInTheEditorSetsItsAlarm() {
        val alarms = shadowOf(app.getSystemService(AlarmManager::class.java))
        val editor = ScheduleEditViewModel(app.container, "new")
        val start = System.currentTimeMillis() + 3_600_000
        editor.save(editor.initial.copy(title = "Review", start = start, end = start + 1_800_000)) {}
        waitFor("the alarm") {
            shadowOf(Looper.getMainLooper()).idle()
            alarms.scheduledAlarms.any { it.triggerAtTime in System.currentTimeMillis()..start }
        }
    }
}
