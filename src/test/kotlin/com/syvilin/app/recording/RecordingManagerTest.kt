/*
 * Drives RecordingManager through a whole recording on a file-backed meeting repository.
 * ShadowAudioRecord supplies a generated tone, and an SttClient object transcribes each chunk as
 * its own file name. Settings make chunks one second long and switch off cleanup, local
 * diarization, live notes, analysis and the speaker passes. The manager works on a
 * Default-dispatcher scope, so the tests poll its state and the stored meeting with waitFor. start
 * creates the meeting and requests RecordingService. Capture runs only after beginCapture, which
 * is the call the service would make.
 */
package com.syvilin.app.recording

import android.app.Application
import androidx.test.core.app.ApplicationProvider
import com.syvilin.app.data.SecretStore
import com.syvilin.core.ai.AppSettings
import com.syvilin.core.ai.LlmClient
import com.syvilin.core.ai.MeetingAi
import com.syvilin.core.ai.ProviderId
import com.syvilin.core.ai.stt.RawSegment
import com.syvilin.core.ai.stt.SttClient
import com.syvilin.core.ai.stt.SttResult
import com.syvilin.core.ai.usage.UsageLedger
import com.syvilin.core.ai.usage.UsageRecord
import com.syvilin.core.model.MeetingStatus
import com.syvilin.core.pipeline.MeetingPipeline
import com.syvilin.core.store.MeetingRepository
import com.syvilin.core.store.MeetingStore
import com.syvilin.core.store.ObjectStore
import com.syvilin.core.util.Clock
import java.io.File
import javax.crypto.KeyGenerator
import kotlin.math.sin
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.builtins.ListSerializer
import okhttp3.OkHttpClient
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowAudioRecord

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class RecordingManagerTest {
    @get:Rule val tmp = TemporaryFolder()
    private val app: Application = ApplicationProvider.getApplicationContext()
    private val settings = AppSettings(
        chunkSeconds = 1, audioCleanup = false, liveNotes = false, localDiarization = false,
        autoAnalyze = false, rememberVoices = false, llmSpeakerSeparation = false, suggestSpeakerNames = false,
    )
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Default)
    private lateinit var meetings: MeetingRepository
    private lateinit var recorder: RecordingManager
    /**
     * Meeting ids that the manager passes to its start callback, in order.
     */
    private val started = ArrayList<String>()

    /** Transcribes every chunk as one line naming its file. */
    private val stt = object : SttClient {
        override val config = settings.configFor(ProviderId.LOCAL, null)
        override val supportsDiarization = false
        override val maxUploadBytes = Long.MAX_VALUE
        // Each segment spans the whole duration it is given and carries the chunk's file name as
        // its text. That lets the last assertion match segments to chunk files.
        override suspend fun transcribe(audio: File, language: String?, durationMs: Long?, numSpeakers: Int?) =
            SttResult(listOf(RawSegment(0, durationMs ?: 0, audio.name)), false)
    }

    @Before
    fun setUp() {
        // A 440 Hz tone, 128 ms of audio every 8 ms.
        var n = 0L
        ShadowAudioRecord.setSource(object : ShadowAudioRecord.AudioRecordSource {
            override fun readInByteArray(data: ByteArray, offset: Int, size: Int, isBlocking: Boolean): Int {
                Thread.sleep(8)
                for (i in 0 until size / 2) {
                    // The phase steps once per sample at 16 kHz. An amplitude of 8000 is about a
                    // quarter of the 16-bit full scale.
                    val v = (8000 * sin(n++ * 2 * Math.PI * 440 / 16_000)).toInt()
                    // Each sample is written little-endian: low byte first, then high byte.
                    data[offset + 2 * i] = v.toByte()
                    data[offset + 2 * i + 1] = (v shr 8).toByte()
                }
                // The count is rounded down to whole 16-bit samples, for example 4097 becomes
                // 4096.
                return size / 2 * 2
            }
        })
        val dir = tmp.root
        meetings = MeetingRepository(MeetingStore(File(dir, "meetings"), File(dir, "transcripts"), Clock.System), File(dir, "audio"), Clock.System)
        val key = KeyGenerator.getInstance("AES").apply { init(256) }.generateKey()
        val usage = UsageLedger(ObjectStore(File(dir, "usage.json"), ListSerializer(UsageRecord.serializer()), emptyList()))
        // The key lambda lets SecretStore work without the platform keystore. The stt lambda sends
        // every transcription to the client object above.
        val ai = LlmClient({ settings }, SecretStore(app) { key }, OkHttpClient(), { stt }, usage)
        val pipeline = MeetingPipeline(meetings, ai, MeetingAi(ai, { settings }), { settings }, null, { null }, { FloatArray(0) }, {}, scope)
        // The trailing lambda is the start callback, which fills started.
        recorder = RecordingManager(app, meetings, pipeline, { settings }, scope) { started += it }
    }

    private fun waitFor(what: String, done: () -> Boolean) {
        // The deadline is 15 s, polled every 20 ms. Timing out fails the test with check.
        val end = System.currentTimeMillis() + 15_000
        while (!done()) {
            check(System.currentTimeMillis() < end) { "timed out waiting for $what" }
            Thread.sleep(20)
        }
    }

    @Test
    fun recordsChunksGapsAndBookmarksThenHandsTheMeetingOver() {
        val id = runBlocking { recorder.start("Standup") }
        // Before capture begins, start has already reported the id, requested the service with
        // ACTION_START and stored the meeting as RECORDING.
        assertEquals(listOf(id), started)
        assertEquals(RecordingService.ACTION_START, shadowOf(app).nextStartedService.action)
        assertEquals(MeetingStatus.RECORDING, meetings.get(id)!!.status)
        // beginCapture is the service's step, and it returns true here because a recording is
        // waiting to be captured.
        assertTrue(recorder.beginCapture())

        val chunkDir = File(meetings.audioDir(id), "chunks")
        // Audio arrives at 16 times real time (128 ms every 8 ms), so two one-second chunk files
        // appear within a fraction of a second.
        waitFor("two chunks") { chunkDir.list().orEmpty().size >= 2 }
        assertTrue(chunkDir.list()!!.all { RecordingManager.CHUNK_NAME.matches(it) })

        recorder.setPaused(true)
        // 300 ms of pause should be stored as one "Paused" gap of at least 250 ms. The 50 ms
        // margin covers thread timing.
        Thread.sleep(300)
        recorder.setPaused(false)
        // The gap is stored once recording resumes, so the test waits for it.
        waitFor("the gap") { meetings.get(id)!!.interruptions.isNotEmpty() }
        val gap = meetings.get(id)!!.interruptions.single()
        assertEquals("Paused", gap.reason)
        assertTrue(gap.durationMs >= 250)

        // Paused, the elapsed time stands still, so the bookmark lands exactly on it.
        recorder.setPaused(true)
        Thread.sleep(400)
        // The state is read while still paused, so elapsedMs cannot move before the bookmark is
        // taken.
        val at = (recorder.state.value as RecordingState.Recording).elapsedMs
        val mark = runBlocking { recorder.bookmark("Decision") }!!
        assertEquals(at, mark.atMs)
        assertEquals(listOf(mark), meetings.get(id)!!.bookmarks)

        // Stopping while paused finishes the meeting. Its duration equals the paused elapsed time,
        // so paused time is not counted.
        recorder.stop()
        waitFor("idle") { recorder.state.value == RecordingState.Idle }
        val done = meetings.peek(id)!!
        assertEquals(at, done.durationMs)
        assertEquals(File(meetings.audioDir(id), "$id.wav").absolutePath, done.audioPath)
        // The file must be longer than a 44-byte WAV header, so some audio was written after it.
        assertTrue(File(done.audioPath!!).length() > 44)
        // Every chunk went through live transcription.
        assertTrue(chunkDir.list()!!.all { name -> done.segments.any { it.text == name } })
    }

    @Test
    fun aStopMadeBeforeCaptureBeginsEndsTheRecordingOnceItBegins() {
        runBlocking { recorder.start("Standup") }
        // stop comes before beginCapture here. The manager has to keep that request so the capture
        // that begins next ends and returns to Idle.
        recorder.stop()
        // The stop is handled off this thread; give it time to arrive before the service begins capture.
        Thread.sleep(300)
        assertTrue(recorder.beginCapture())
        waitFor("idle") { recorder.state.value == RecordingState.Idle }
    }
}
