/*
 * Runs MeetingPipeline against a MockWebServer acting as an OpenAI-style chat API, together with a
 * fake speech client. It covers imported transcripts, live chunks, failed transcription, streamed
 * questions and glossary fixes. Each test fills replies, stt or settings first; the lazy pipeline
 * then wires the server, the provider URL and the clients on first use. The repository and the
 * lambdas it reads stay shared with the test, and results are read back through repo.peek after
 * each call.
 */
package com.syvilin.core.pipeline

import android.app.Application
import androidx.test.core.app.ApplicationProvider
import com.syvilin.app.data.SecretStore
import com.syvilin.core.ai.AiException
import com.syvilin.core.ai.AppSettings
import com.syvilin.core.ai.LlmClient
import com.syvilin.core.ai.MeetingAi
import com.syvilin.core.ai.ProviderConfig
import com.syvilin.core.ai.ProviderId
import com.syvilin.core.ai.stt.RawSegment
import com.syvilin.core.ai.stt.SttClient
import com.syvilin.core.ai.stt.SttResult
import com.syvilin.core.ai.usage.UsageLedger
import com.syvilin.core.ai.usage.UsageRecord
import com.syvilin.core.model.AudioChunk
import com.syvilin.core.model.ChatRole
import com.syvilin.core.model.Meeting
import com.syvilin.core.model.MeetingStatus
import com.syvilin.core.model.Speaker
import com.syvilin.core.model.TranscriptSegment
import com.syvilin.core.store.MeetingRepository
import com.syvilin.core.store.MeetingStore
import com.syvilin.core.store.ObjectStore
import com.syvilin.core.util.Clock
import java.io.File
import java.nio.file.Files
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.json.JsonPrimitive
import okhttp3.OkHttpClient
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class MeetingPipelineTest {
    /**
     * A new temporary folder per test instance holds the meeting files, transcripts, audio and
     * usage ledger.
     */
    private val dir = Files.createTempDirectory("pipeline").toFile()
    private val server = MockWebServer()
    /** The AI's replies, by a text the request's system prompt contains. */
    private val replies = LinkedHashMap<String, String>()
    /**
     * Swapped per test. The fake speech client reads it at each call, so a change made after the
     * pipeline exists still applies.
     */
    private var stt: (File) -> SttResult = { SttResult(emptyList(), false) }
    /**
     * A var read through { settings } lambdas, so every component built with one sees later
     * reassignments.
     */
    private var settings = AppSettings()
    private val repo = MeetingRepository(MeetingStore(File(dir, "m"), File(dir, "t"), Clock.System), File(dir, "a"), Clock.System)

    private val pipeline: MeetingPipeline by lazy {
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse {
                val body = request.body.readUtf8()
                val reply = replies.entries.first { body.contains(it.key) }.value
                return if (body.contains("\"stream\":true")) {
                    // Streaming replies are cut into 4-character pieces, each quoted by
                    // JsonPrimitive and sent as a server-sent event, followed by a [DONE] line. A
                    // 32-character answer thus arrives in 8 pieces.
                    MockResponse().setBody(reply.chunked(4).joinToString("") { "data: {\"choices\":[{\"delta\":{\"content\":${JsonPrimitive(it)}}}]}\n\n" } + "data: [DONE]\n\n")
                } else {
                    MockResponse().setBody("{\"choices\":[{\"message\":{\"content\":${JsonPrimitive(reply)}}}]}")
                }
            }
        }
        // Points the OpenAI provider at the server, keeping any glossary or other setting a test
        // assigned before first use.
        settings = settings.withProvider(ProviderId.OPENAI) { copy(baseUrl = server.url("/v1").toString()) }
        val fakeStt = object : SttClient {
            override val config = ProviderConfig(ProviderId.LOCAL, "", "", "", "", false, "", "", "")
            override val supportsDiarization = false
            // No upload size limit can be reached.
            override val maxUploadBytes = Long.MAX_VALUE
            // Delegates to the current stt lambda and ignores language, duration and speaker
            // count.
            override suspend fun transcribe(audio: File, language: String?, durationMs: Long?, numSpeakers: Int?) = stt(audio)
        }
        val usage = UsageLedger(ObjectStore(File(dir, "usage.json"), ListSerializer(UsageRecord.serializer()), emptyList()))
        val ai = LlmClient({ settings }, SecretStore(ApplicationProvider.getApplicationContext()), OkHttpClient(), { fakeStt }, usage)
        MeetingPipeline(repo, ai, MeetingAi(ai, { settings }), { settings }, null, { null }, { FloatArray(0) }, {}, CoroutineScope(Dispatchers.Default))
    }

    @After fun stop() = server.shutdown()

    private suspend fun meeting(vararg lines: String, change: (Meeting) -> Meeting = { it }): String {
        val id = repo.create("Weekly", MeetingStatus.TRANSCRIBING).id
        val ana = Speaker("s1", "Ana", isPlaceholder = false)
        repo.update(id) { m ->
            change(m.copy(speakers = listOf(ana), segments = lines.mapIndexed { i, text -> TranscriptSegment("g$i", i * 5000L, i * 5000L + 4000, text, "s1") }))
        }
        return id
    }

    @Test fun importedTranscriptRunsToReadyWithInsightsAndGaps() = runBlocking {
        // Keys match text in each task's system prompt, so the notes request and the gaps request
        // receive different JSON.
        replies["# Task: meeting notes"] = """{"title":"Budget review","summary":"We cut costs.","actionItems":[{"task":"Send the numbers","owner":"Ana"}]}"""
        replies["# Task: gaps and questions"] = """{"gaps":[{"title":"No deadline","detail":"","suggestion":""}],"questions":["When is it due?"]}"""
        val id = meeting("We need to cut costs.", "Ana will send the numbers.") { it.copy(speakersFinal = true) }

        pipeline.run(id)

        val done = repo.peek(id)!!
        assertEquals(MeetingStatus.READY, done.status)
        assertEquals(null, done.lastError)
        assertEquals("Send the numbers", done.insights!!.actionItems.single().task)
        // Each question string in the reply becomes an entry with a question field.
        assertEquals("When is it due?", done.gaps!!.questions.single().question)
    }

    @Test fun liveChunkSegmentsAreMergedAtTheChunkStart() = runBlocking {
        // One raw segment at 1,000–2,500 ms within the chunk, with padding spaces around its text.
        stt = { SttResult(listOf(RawSegment(1000, 2500, " hello there ")), false) }
        val id = repo.create("Live", MeetingStatus.RECORDING).id
        // The chunk spans 30,000 to 60,000 ms of the recording.
        val chunk = AudioChunk(3, File(dir, "chunk_3.wav").path, 30_000, 60_000)

        pipeline.transcribeChunk(id, chunk, true)

        val m = repo.peek(id)!!
        // Chunk start 30,000 plus segment start 1,000 gives 31,000, and the text is trimmed.
        assertEquals(listOf(31_000L to "hello there"), m.segments.map { it.startMs to it.text })
        // The meeting's duration follows the chunk's end.
        assertEquals(60_000L, m.durationMs)
        // The chunk is no longer pending once its segments are merged.
        assertTrue(m.pendingChunks.isEmpty())
    }

    @Test fun failingTranscriptionLeavesTheMeetingFailedWithTheError() = runBlocking {
        stt = { throw AiException("The quota is used up") }
        val audio = File(dir, "rec.wav").apply { writeBytes(ByteArray(64)) }
        val id = repo.create("Call", MeetingStatus.RECORDING).id

        // The failure does not escape finishRecording. The meeting ends in ERROR, with the
        // exception's message as lastError.
        pipeline.finishRecording(id, audio, 60_000)

        val m = repo.peek(id)!!
        assertEquals(MeetingStatus.ERROR, m.status)
        assertEquals("The quota is used up", m.lastError)
    }

    @Test fun askStreamsTheAnswerAndSavesTheExchange() = runBlocking {
        replies["# Task: answer questions"] = "Ana sends the numbers on Friday."
        val id = meeting("Ana will send the numbers on Friday.")
        val seen = ArrayList<String>()

        // ask returns a Result, and the last value passed to the callback is the whole answer.
        val answer = pipeline.ask(id, "Who sends the numbers?") { seen += it }

        assertEquals("Ana sends the numbers on Friday.", answer.getOrThrow())
        assertTrue(seen.size > 1 && seen.last() == answer.getOrThrow())
        // Both sides of the exchange are saved to the meeting's chat, question first.
        assertEquals(
            listOf(ChatRole.USER to "Who sends the numbers?", ChatRole.ASSISTANT to "Ana sends the numbers on Friday."),
            repo.peek(id)!!.chat.map { it.role to it.content },
        )
    }

    @Test fun applyGlossaryReportsTheLinesItFixed() = runBlocking {
        // Set before the pipeline is first used; the lazy setup keeps it when it adds the provider
        // URL.
        settings = settings.copy(glossary = "Priya")
        replies["# Task: fix misheard terms"] = """{"fixes":[{"from":"pre a","to":"Priya"}]}"""
        val id = meeting("Thanks, pre a.", "Nothing to fix here.", "Pre-a agreed.")

        // Two lines change: the exact lower-case match and the capitalised, hyphenated one.
        // Matching therefore ignores case and treats the hyphen like a space, and the untouched
        // middle line is not counted.
        assertEquals(2, pipeline.applyGlossary(id))
        assertEquals(listOf("Thanks, Priya.", "Nothing to fix here.", "Priya agreed."), repo.peek(id)!!.segments.map { it.text })
    }
}
