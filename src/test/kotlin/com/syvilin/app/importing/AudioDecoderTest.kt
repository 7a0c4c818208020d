/*
 * Writes a generated 44.1 kHz stereo WAV and checks that AudioDecoder resamples and downmixes it
 * to 16 kHz mono floats, keeping the level, and that estimateSamples predicts the same sample
 * count.
 */
package com.syvilin.app.importing

import com.syvilin.core.audio.Wav
import java.io.File
import java.nio.ByteBuffer
import java.nio.ByteOrder
import kotlin.math.PI
import kotlin.math.sin
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder

class AudioDecoderTest {
    @get:Rule val tmp = TemporaryFolder()

    @Test
    fun `a 44_1 kHz stereo WAV decodes to 16 kHz mono of the same length`() {
        // One second of a 440 Hz tone at half scale in both channels.
        val pcm = ByteBuffer.allocate(44_100 * 4).order(ByteOrder.LITTLE_ENDIAN)
        repeat(44_100) { i ->
            val s = (16_384 * sin(2 * PI * 440 * i / 44_100)).toInt().toShort()
            pcm.putShort(s).putShort(s)
        }
        val file = File(tmp.root, "tone.wav")
        Wav.write(file, pcm.array(), pcm.capacity(), 44_100, 2)

        val samples = AudioDecoder.decode(file)

        assertEquals(16_000, samples.size)
        // 16 384 is half of the 16-bit full scale of 32 768, so the loudest decoded float should
        // be about 0.5.
        assertEquals(0.5f, samples.max(), 0.01f)
        assertEquals(16_000L, AudioDecoder.estimateSamples(file))
    }
}
