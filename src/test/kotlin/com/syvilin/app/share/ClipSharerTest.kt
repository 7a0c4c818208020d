/*
 * Writes a silent 16 kHz mono WAV into the app's files directory, cuts the 2–5 s range from it
 * with ClipSharer.make, and checks the file name and size that come back.
 */
package com.syvilin.app.share

import androidx.test.core.app.ApplicationProvider
import com.syvilin.core.audio.Wav
import com.syvilin.core.clip.Clip
import com.syvilin.core.model.Meeting
import java.io.File
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class ClipSharerTest {
    @Test fun clipFromWavHasTheRangeLength() = runBlocking {
        val context = ApplicationProvider.getApplicationContext<android.content.Context>()
        // 10 s of 16 kHz mono 16-bit audio.
        val audio = File(context.filesDir, "m.wav").also { Wav.write(it, ByteArray(320_000), 320_000, 16_000, 1) }
        val meeting = Meeting("m1", "Weekly sync", createdAt = 0, audioPath = audio.path)

        // The clip runs from 2 000 ms to 5 000 ms, 3 s long. The !! fails the test if make returns
        // null.
        val clip = ClipSharer.make(context, meeting, Clip(2_000, 5_000))!!

        // Robolectric's codec passes PCM through to the muxer: the file holds 3 s of 16-bit samples.
        assertEquals("Weekly-sync-clip-00m02s.m4a", clip.name)
        // 3 000 ms × 16 samples per ms × 2 bytes gives 96 000 bytes.
        assertEquals(3_000L * 16 * 2, clip.length())
    }
}
