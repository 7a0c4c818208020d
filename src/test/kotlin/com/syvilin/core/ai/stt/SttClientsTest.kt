/*
 * Checks the speech-to-text clients from createSttClient against a MockWebServer. transcribe
 * queues the bodies in the order the client will ask for them and points the config at the server.
 * It then transcribes a 64-byte temp file with the "en" language argument. Each test checks that
 * provider results become RawSegment values in milliseconds, and checks the paths and headers of
 * the requests.
 */
package com.syvilin.core.ai.stt

import com.syvilin.core.ai.ProviderConfig
import com.syvilin.core.ai.ProviderId
import java.io.File
import kotlinx.coroutines.runBlocking
import okhttp3.OkHttpClient
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test

class SttClientsTest {
    private val server = MockWebServer().apply { start() }
    /**
     * The bytes are all zero; only the MockWebServer reads them.
     */
    private val audio = File.createTempFile("meeting", ".m4a").apply { writeBytes(ByteArray(64)) }

    @After fun stop() {
        server.shutdown()
        audio.delete()
    }

    private fun transcribe(id: ProviderId, vararg bodies: String): SttResult = runBlocking {
        // The bodies are served in order, one per request; AssemblyAI takes three: upload, create,
        // poll.
        bodies.forEach { server.enqueue(MockResponse().setBody(it)) }
        val config = ProviderConfig(id, "key", server.url("/").toString().trimEnd('/'), "", "", false, "", "", "")
        createSttClient(config, OkHttpClient()).transcribe(audio, "en", 9_000L)
    }

    @Test fun assemblyAiUtterances() {
        val result = transcribe(
            ProviderId.ASSEMBLYAI,
            """{"upload_url":"https://cdn/x"}""",
            """{"id":"t1"}""",
            """{"status":"completed","utterances":[{"start":0,"end":1500,"text":" Hi ","speaker":"A","confidence":0.9},{"start":1500,"end":2000,"text":" "}]}""",
        )
        // The text is trimmed, a blank utterance is dropped, times stay in milliseconds, and
        // confidence becomes a Float.
        assertEquals(SttResult(listOf(RawSegment(0, 1500, "Hi", "A", 0.9f)), true), result)
        // The upload goes first, with the m4a file sent as audio/mp4.
        assertEquals("audio/mp4", server.takeRequest().getHeader("Content-Type"))
        assertEquals("/v2/transcript", server.takeRequest().path)
        assertEquals("/v2/transcript/t1", server.takeRequest().path)
    }

    @Test fun elevenLabsWordsSplitOnSpeakerChange() {
        val result = transcribe(
            ProviderId.ELEVENLABS,
            """{"words":[{"type":"word","text":"Hi","start":0.0,"end":0.4,"speaker_id":"s0"},{"type":"spacing","text":" "},
               {"type":"word","text":"there","start":0.5,"end":0.9,"speaker_id":"s0"},{"type":"audio_event","text":"(laughs)"},
               {"type":"word","text":"Yes","start":1.2,"end":1.5,"speaker_id":"s1"}]}""",
        )
        // Seconds become milliseconds (0.9 → 900); spacing joins the words, the audio event is
        // skipped, and the change from s0 to s1 starts a new segment.
        assertEquals(listOf(RawSegment(0, 900, "Hi there", "s0"), RawSegment(1200, 1500, "Yes", "s1")), result.segments)
        assertEquals("/v1/speech-to-text", server.takeRequest().path)
    }

    @Test fun deepgramUtterances() {
        val result = transcribe(
            ProviderId.DEEPGRAM,
            """{"results":{"utterances":[{"transcript":"Hello all","start":1.25,"end":2.5,"speaker":0,"confidence":0.8}]}}""",
        )
        // 1.25 s becomes 1250 ms, and the numeric speaker 0 becomes the string "0".
        assertEquals(SttResult(listOf(RawSegment(1250, 2500, "Hello all", "0", 0.8f)), true), result)
        val sent = server.takeRequest()
        assertEquals("Token key", sent.getHeader("Authorization"))
        // The config's model is empty, and the request still names nova-3.
        assertEquals("nova-3", sent.requestUrl!!.queryParameter("model"))
    }
}
