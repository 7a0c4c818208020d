/*
 * Checks that LocalSpeechEngine finds the bursts of sound in a generated WAV and returns one timed
 * segment for each. The model files are written so that ModelManager treats whisper-tiny and the
 * VAD model as downloaded. The files hold only the text x. The checks are on the segments' count,
 * on start and end times rounded to 50 ms, and on each text beginning with "1.0 seconds", which
 * matches the one-second length of each burst.
 */
package com.syvilin.app.speech

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import com.syvilin.core.ai.AppSettings
import com.syvilin.core.audio.Wav
import java.io.File
import java.nio.ByteBuffer
import java.nio.ByteOrder
import kotlin.math.PI
import kotlin.math.sin
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import okhttp3.OkHttpClient
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class LocalSpeechEngineTest {
    private val context: Context = ApplicationProvider.getApplicationContext()

    /** Places [names] and the ready marker where ModelManager expects [model]'s download. */
    private fun install(model: LocalModel, vararg names: String) {
        // Files go under filesDir/models/<model id>. The ".ready" file is added after the named
        // ones.
        val dir = File(context.filesDir, "models/${model.id}").apply { mkdirs() }
        (names.toList() + ".ready").forEach { File(dir, it).writeText("x") }
    }

    @Test
    fun `transcribe returns one timed segment per burst of sound`() = runBlocking {
        // The model is looked up in ModelCatalog by the same id that the settings below select.
        install(ModelCatalog.asrModels.first { it.id == "whisper-tiny" }, "tiny-encoder.int8.onnx", "tiny-decoder.int8.onnx", "tiny-tokens.txt")
        install(ModelCatalog.vad, "silero_vad.onnx")
        // 16 kHz mono: 0.5 s silence, 1 s tone, 1 s silence, 1 s tone, 0.5 s silence.
        val pcm = ByteBuffer.allocate(64_000 * 2).order(ByteOrder.LITTLE_ENDIAN)
        repeat(64_000) { i ->
            val loud = i in 8_000 until 24_000 || i in 40_000 until 56_000
            // The bursts are a 300 Hz tone at amplitude 12 000, and every other sample is zero.
            pcm.putShort(if (loud) (12_000 * sin(2 * PI * 300 * i / 16_000)).toInt().toShort() else 0)
        }
        val wav = File(context.cacheDir, "bursts.wav")
        Wav.write(wav, pcm.array(), pcm.capacity(), 16_000, 1)
        // ModelManager works on an IO scope. The settings choose whisper-tiny as the local model.
        val engine = LocalSpeechEngine(
            ModelManager(context, OkHttpClient(), CoroutineScope(Dispatchers.IO)),
            { AppSettings(localAsrModel = "whisper-tiny") },
        )

        val segments = engine.transcribe(wav, null, null, null).segments

        assertEquals(2, segments.size)
        // Times are rounded to the nearest 50 ms by adding 25 and integer-dividing. For example, a
        // start of 512 ms gives 537 / 50 = 10, then × 50 = 500. Edges within about 25 ms of the
        // burst boundaries therefore still pass.
        assertEquals(listOf(500L, 2_500L), segments.map { (it.startMs + 25) / 50 * 50 })
        assertEquals(listOf(1_500L, 3_500L), segments.map { (it.endMs + 25) / 50 * 50 })
        // Each segment's text starts with "1.0 seconds", which matches each one-second burst.
        assertTrue(segments.all { it.text.startsWith("1.0 seconds") })
    }
}
