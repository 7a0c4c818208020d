/*
 * Uses the app's own container and a RecordingService built by Robolectric. It checks that
 * ACTION_START begins capture for the meeting created by recorder.start and shows a foreground
 * notification. It then checks that ACTION_STOP finishes the meeting, idles the recorder and gets
 * the service stopped. Stopped services are read from the shadow application's queue, which
 * empties as it is read, so each look sees only stops since the previous one.
 */
package com.syvilin.app.recording

import android.content.Intent
import androidx.test.core.app.ApplicationProvider
import com.syvilin.app.SyviLinApp
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAudioRecord

@RunWith(RobolectricTestRunner::class)
class RecordingServiceTest {
    @Test
    fun startAndStopActionsStartAndEndCapture() {
        // Quiet input, paced at eight times real time.
        ShadowAudioRecord.setSource(object : ShadowAudioRecord.AudioRecordSource {
            override fun readInByteArray(data: ByteArray, offset: Int, size: Int, isBlocking: Boolean): Int {
                // 16 ms of sleep per read keeps the buffers coming in faster than real time
                // without racing.
                Thread.sleep(16)
                return size
            }
        })
        val app = ApplicationProvider.getApplicationContext<SyviLinApp>()
        val recorder = app.container.recorder
        // start only creates the meeting and requests the service. The service's start command
        // below is what begins capture.
        val id = runBlocking { recorder.start("Call") }
        fun command(action: String) = Intent(app, RecordingService::class.java).setAction(action)

        val service = Robolectric.buildService(RecordingService::class.java, command(RecordingService.ACTION_START))
            .create().startCommand(0, 1)
        assertEquals(id, (recorder.state.value as RecordingState.Recording).meetingId)
        assertTrue(shadowOf(service.get()).lastForegroundNotification != null)

        // Half a second of capture gives the meeting a nonzero duration.
        Thread.sleep(500)
        // Whether the app has ended the service since the last look (it also did so when it started idle).
        fun serviceEnded() = generateSequence { shadowOf(app).nextStoppedService }.toList().any { it.component?.className == RecordingService::class.java.name }
        // Empties the stops recorded so far, so the loop below counts only a stop that follows
        // ACTION_STOP.
        serviceEnded()
        // The second command reuses the same service with startId 2.
        service.withIntent(command(RecordingService.ACTION_STOP)).startCommand(0, 2)
        // The meeting is finished, the recorder idle again and the service ended, all within the test.
        val end = System.currentTimeMillis() + 15_000
        while (!serviceEnded()) {
            check(System.currentTimeMillis() < end) { "the service was never ended" }
            Thread.sleep(20)
        }
        assertEquals(RecordingState.Idle, recorder.state.value)
        // Half a second of capture was stored as the meeting's duration.
        assertTrue(app.container.meetings.get(id)!!.durationMs > 0)
    }
}
