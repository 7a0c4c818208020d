/*
 * Tests SpeechOutput on Robolectric's TextToSpeech shadow in three ways: reading long Markdown
 * aloud as plain utterances, queueing the sentences of a growing reply, and rendering text to one
 * WAV file. speechOutput builds a real LlmClient whose local speech is never called. drive runs
 * the suspending work on Dispatchers.Default while the test thread idles the main looper and
 * reports the engine's start-up. Both are needed for the work to end, and results are checked only
 * after the job completes. The WavWritingTextToSpeech shadow makes synthesizeToFile write a
 * fixed-size WAV part and report it done at once.
 */
package com.syvilin.app.speech

import android.content.Context
import android.os.Bundle
import android.os.Looper
import android.speech.tts.TextToSpeech
import androidx.test.core.app.ApplicationProvider
import com.syvilin.app.data.SecretStore
import com.syvilin.core.ai.AppSettings
import com.syvilin.core.audio.Wav
import com.syvilin.core.ai.LlmClient
import com.syvilin.core.ai.usage.UsageLedger
import com.syvilin.core.ai.usage.UsageRecord
import com.syvilin.core.store.ObjectStore
import java.io.File
import javax.crypto.KeyGenerator
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.builtins.ListSerializer
import okhttp3.OkHttpClient
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowTextToSpeech

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class SpeechOutputTest {
    private val context: Context = ApplicationProvider.getApplicationContext()

    private val settings = { AppSettings() }

    private fun speechOutput(): SpeechOutput {
        val ai = LlmClient(
            settings = settings,
            secrets = SecretStore(context) { KeyGenerator.getInstance("AES").generateKey() },
            http = OkHttpClient(),
            localSpeech = { error("not used") },
            usage = UsageLedger(ObjectStore(File(context.filesDir, "usage.json"), ListSerializer(UsageRecord.serializer()), emptyList())),
        )
        return SpeechOutput(context, ai, settings)
    }

    // About 5,000 characters: more than one utterance of at most 3,900.
    private val markdown = "# Summary\n\n" + (1..120).joinToString(" ") { "**Point $it** is a sentence about the plan." }

    /** Runs [work] off the main thread, starting the shadow engine and moving the main looper until it ends. */
    private fun <T> drive(work: suspend () -> T): Deferred<T> {
        val job = CoroutineScope(Dispatchers.Default).async { work() }
        // The shadow engine never reports its start-up itself; its utterances finish on the main looper.
        val deadline = System.currentTimeMillis() + 10_000
        // The loop stops when the job completes or after 10 s. Each test then asserts isCompleted,
        // so a hang shows up as a failed assertion instead of a stuck run.
        while (!job.isCompleted && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            // ?.let skips the passes before any engine exists. onInit is reported on every pass,
            // so an engine created after the work started still gets it.
            ShadowTextToSpeech.getLastTextToSpeechInstance()?.let { shadowOf(it).onInitListener.onInit(TextToSpeech.SUCCESS) }
            Thread.sleep(5)
        }
        return job
    }

    @Test
    fun `speak reads Markdown as plain utterances the engine accepts`() {
        val speech = speechOutput()
        val job = drive { speech.speak(utteranceId = "summary", text = markdown) }

        val spoken = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).spokenTextList
        assertTrue(job.isCompleted)
        // The roughly 5,000 characters split into two utterances, each within the 3,900-character
        // limit checked on the next line.
        assertEquals(2, spoken.size)
        assertTrue(spoken[0].startsWith("Summary. Point 1 is a sentence about the plan. Point 2 is"))
        assertTrue(spoken.none { '*' in it || '#' in it || it.length > 3_900 })
        assertEquals(null, speech.speaking.value)
    }

    @Test
    fun `a live reply fed its growing text queues each sentence once`() {
        val speech = speechOutput()
        // A stopped scope: nothing takes from the queue, so what was queued can be read here.
        val live = speech.LiveSpeech(CoroutineScope(Job().apply { cancel() }), speech.generation)
        live.feedToken("First sentence here is long. Second")
        // The first feed ends mid-sentence at "Second", so only the first sentence is complete.
        // This feed repeats that sentence, and the expected queue holds it only once.
        live.feedToken("First sentence here is long. Second sentence is also long.")
        runBlocking { live.finish("First sentence here is long. Second sentence is also long.") }

        // tryReceive drains the channel without suspending, and generateSequence stops at its
        // first null, which is when the queue is empty.
        val queued = generateSequence { live.queue.tryReceive().getOrNull() }.toList()
        assertEquals(listOf("First sentence here is long.", "Second sentence is also long."), queued)
    }

    @Test
    @Config(shadows = [WavWritingTextToSpeech::class])
    fun `a briefing renders to one WAV from its parts`() {
        val dir = File(context.filesDir, "audio/m1")
        val job = drive { speechOutput().renderToFile(markdown, dir) }

        assertTrue(job.isCompleted)
        val briefing = runBlocking { job.await() }
        val bytes = briefing.readBytes()
        assertEquals(File(dir, "briefing.wav"), briefing)
        assertEquals("RIFF", String(bytes, 0, 4, Charsets.US_ASCII))
        assertEquals("WAVE", String(bytes, 8, 4, Charsets.US_ASCII))
        // Two parts of PART_BYTES each, after one 44-byte header.
        assertEquals(44 + 2 * PART_BYTES, bytes.size)
        // The per-part files left in the cache directory are gone once rendering ends.
        assertTrue(context.cacheDir.listFiles().orEmpty().none { it.name.startsWith("briefing_part_") })
    }
}

private const val PART_BYTES = 3_200

/** The phone's voice as a device runs it: synthesizeToFile writes a WAV part, then reports it done. */
@Implements(TextToSpeech::class)
class WavWritingTextToSpeech : ShadowTextToSpeech() {
    @Implementation
    override fun synthesizeToFile(text: CharSequence, params: Bundle?, file: File, utteranceId: String): Int {
        // Every part holds the same PART_BYTES bytes. Two parts merged under one header give 44 +
        // 2 × 3,200 = 6,444 bytes.
        Wav.write(file, ByteArray(PART_BYTES) { (it % 64).toByte() }, PART_BYTES, 16_000, 1)
        // Done is reported on the calling thread before returning, not later on the main looper.
        utteranceProgressListener.onDone(utteranceId)
        return TextToSpeech.SUCCESS
    }
}
