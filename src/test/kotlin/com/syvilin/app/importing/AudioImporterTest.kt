package com.syvilin.app.importing

import android.net.Uri
import com.syvilin.app.data.SecretStore
import com.syvilin.app.processing.MeetingJobs
import com.syvilin.core.ai.AiException
import com.syvilin.core.ai.AppSettings
import com.syvilin.core.ai.LlmClient
import com.syvilin.core.ai.MeetingAi
import com.syvilin.core.ai.ProviderId
import com.syvilin.core.ai.ProviderSettings
import com.syvilin.core.ai.usage.UsageLedger
import com.syvilin.core.ai.usage.UsageRecord
import com.syvilin.core.audio.Wav
import com.syvilin.core.model.MeetingStatus
import com.syvilin.core.pipeline.MeetingPipeline
import com.syvilin.core.store.MeetingRepository
import com.syvilin.core.store.MeetingStore
import com.syvilin.core.store.ObjectStore
import com.syvilin.core.util.Clock
import java.io.File
import kotlin.io.path.createTempDirectory
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import kotlinx.serialization.builtins.ListSerializer
import okhttp3.OkHttpClient
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class AudioImporterTest {
    private val dir = createTempDirectory().toFile()
    private val context = RuntimeEnvironment.getApplication()
    /**
     * With Dispatchers.Unconfined, launched work runs on the calling thread until its first
     * suspension point.
     */
    private val scope = CoroutineScope(Dispatchers.Unconfined)
    private val meetings = MeetingRepository(
        MeetingStore(File(dir, "meetings"), File(dir, "transcripts"), Clock.System),
        File(dir, "audio"),
        Clock.System,
    )
    // Of the AI passes only speaker separation is on; the AI (Ollama) tells two voices apart.
    private val server = MockWebServer().apply {
        enqueue(MockResponse().setBody("""{"message":{"content":"{\"turns\":[{\"i\":0,\"s\":\"A\"},{\"i\":1,\"s\":\"B\"}]}"}}"""))
    }
    /**
     * It is a function, the form LlmClient, MeetingAi and MeetingPipeline take settings in. Chat
     * goes to Ollama at the mock server's root URL.
     */
    private val settings = {
        AppSettings(
            autoAnalyze = false, suggestSpeakerNames = false, rememberVoices = false, chatProvider = ProviderId.OLLAMA,
            providers = mapOf(ProviderId.OLLAMA to ProviderSettings(baseUrl = server.url("/").toString())),
        )
    }
    private val ai = LlmClient(
        settings, SecretStore(context), OkHttpClient(), { error("no local speech") },
        UsageLedger(ObjectStore(File(dir, "usage.json"), ListSerializer(UsageRecord.serializer()), emptyList())),
    )
    private val pipeline = MeetingPipeline(
        meetings, ai, MeetingAi(ai, settings), settings, null, { null }, { FloatArray(0) }, {}, scope,
    )
    private val jobs = MeetingJobs(context, scope)
    /**
     * The importer shares the meeting repository, pipeline, jobs and scope built above, so its
     * effects show up in them.
     */
    private val importer = AudioImporter(context, meetings, pipeline, jobs, scope)

    /**
     * JUnit builds a new instance for each test, with its own server and temporary directory, so
     * each server is shut down after its test.
     */
    @After fun stop() = server.shutdown()

    /**
     * The file name matters because the importer takes the meeting title from it.
     */
    private fun file(name: String, bytes: ByteArray) = Uri.fromFile(File(dir, name).apply { writeBytes(bytes) })

    @Test
    fun `a WAV becomes a meeting named after the file, with its duration, queued for processing`() = runBlocking {
        val processed = mutableListOf<String>()
        // The callback given to resume collects each meeting id that the jobs hand over for
        // processing.
        jobs.resume { processed += it }
        // Two seconds of 44.1 kHz stereo silence.
        val wav = File(dir, "Team sync.wav")
        // 44 100 frames × 4 bytes × 2 makes 352 800 zero bytes. At 176 400 bytes per second that
        // is the 2 000 ms asserted below.
        Wav.write(wav, ByteArray(44_100 * 4 * 2), 44_100 * 4 * 2, 44_100, 2)

        val id = importer.import(Uri.fromFile(wav))

        val meeting = meetings.get(id)!!
        // The title is the file name without its extension.
        assertEquals("Team sync", meeting.title)
        assertEquals(2_000L, meeting.durationMs)
        assertTrue(File(meeting.audioPath!!).exists())
        // Exactly the imported meeting, and nothing else, was handed over for processing.
        assertEquals(listOf(id), processed)
    }

    @Test
    fun `a WebVTT transcript becomes a meeting with its speakers and segments, which the analysis keeps`() = runBlocking {
        val vtt = "WEBVTT\n\n00:00:01.000 --> 00:00:04.000\n<v Alice>Hello everyone.</v>\n\n" +
            "00:00:05.000 --> 00:00:09.000\n<v Bob>Shall we start with the budget?</v>\n"

        val id = importer.import(file("Budget review.vtt", vtt.toByteArray()))

        // The pipeline may still be working when import returns, so the test observes the meeting
        // and waits up to 10 s for READY.
        val meeting = withTimeout(10_000) { meetings.observe(id).first { it?.status == MeetingStatus.READY } }!!
        // The full meeting, with speakers and segments, is read with peek.
        val full = meetings.peek(id)!!
        assertEquals("Budget review", meeting.title)
        // The speaker names come from the <v> voice tags, in cue order, and must still be there
        // after the AI's speaker separation.
        assertEquals(listOf("Alice", "Bob"), full.segments.map { s -> full.speaker(s.speakerId!!)!!.name })
        // The duration is the end time of the last cue, 00:00:09.000.
        assertEquals(9_000L, full.durationMs)
    }

    @Test
    fun `a file without readable audio is refused and leaves no meeting`() = runBlocking {
        // import suspends, so an inner runBlocking lets assertThrows call it from a plain lambda.
        val e = assertThrows(AiException::class.java) {
            runBlocking { importer.import(file("slides.pdf", "%PDF-1.4 not audio".toByteArray())) }
        }
        assertEquals("This file has no audio SyviLin can read.", e.message)
        // The refused file leaves the repository empty.
        assertTrue(meetings.all().isEmpty())
    }
}
