package com.syvilin.app

import android.media.AudioFormat
import android.media.AudioRecord
import android.media.MediaRecorder
import android.net.Uri
import com.syvilin.app.importing.AudioDecoder
import com.syvilin.core.audio.Wav
import java.io.ByteArrayOutputStream
import java.io.File
import java.util.concurrent.atomic.AtomicInteger
import kotlin.concurrent.thread
import kotlin.math.abs
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowMediaRecorder
import org.robolectric.shadows.util.DataSource

/**
 * StartApp's MediaPlayer plays a file (a path or a file:// address) for as long as the file lasts, read from the
 * file: a PCM WAV by its format and data size (as the app reads a WAV), an MP3 (MPEG-1 Layer III) by its frames.
 * Other sources stay unplayable.
 */
fun playMediaFiles() {
    val source = DataSource::class.java.getDeclaredField("dataSource").apply { isAccessible = true }
    ShadowMediaPlayer.setMediaInfoProvider { dataSource ->
        val name = source.get(dataSource) as String
        val file = File(if (name.startsWith("file:")) Uri.parse(name).path!! else name)
        file.takeIf { it.isFile }?.let(::millis)?.let { ShadowMediaPlayer.MediaInfo(it, 0) }
    }
}

/** How long [file] plays, in ms; null when it is neither a PCM WAV nor an MPEG-1 Layer III MP3. */
private fun millis(file: File): Int? {
    runCatching { AudioDecoder.readWavInfo(file) }.getOrNull()?.let { return Wav.durationMs(it.dataBytes, it.sampleRate, it.channels, it.bitsPerSample).toInt() }
    val b = file.readBytes()
    val kbps = intArrayOf(0, 32, 40, 48, 56, 64, 80, 96, 112, 128, 160, 192, 224, 256, 320)
    var at = 0
    var frames = 0
    var rate = 0
    // Frame headers: FF FA or FF FB (MPEG-1 Layer III), then bit rate, sample rate and padding.
    while (at + 4 <= b.size && b[at] == 0xFF.toByte() && (b[at + 1].toInt() and 0xFE) == 0xFA) {
        val h = b[at + 2].toInt() and 0xFF
        val bitrate = kbps.getOrNull(h shr 4)?.takeIf { it > 0 } ?: break
        rate = intArrayOf(44100, 48000, 32000).getOrNull(h shr 2 and 3) ?: break
        at += 144000 * bitrate / rate + (h shr 1 and 1)
        frames++
    }
    return if (frames > 0) (frames * 1152L * 1000 / rate).toInt() else null
}

/**
 * With `-Dstartapp.mic`, MediaRecorder records what AudioRecord hears (the mic WAV once, then silence): its
 * getMaxAmplitude is the loudest sample since the last call, and stop() leaves the take in the output file as a
 * 16 kHz mono PCM16 WAV, the audio the AI stand-in transcribes. Without the mic it is Robolectric's.
 */
@Implements(MediaRecorder::class)
class StartAppMediaRecorder : ShadowMediaRecorder() {
    private val pcm = ByteArrayOutputStream()
    private val peak = AtomicInteger()
    @Volatile private var recording = false
    private var take: Thread? = null

    @Implementation
    override fun start() {
        super.start()
        if (System.getProperty("startapp.mic") == null) return
        recording = true
        take = thread(name = "StartApp MediaRecorder") {
            val record = AudioRecord(audioSource, 16000, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, 16000)
            record.startRecording()
            val chunk = ByteArray(3200) // 100 ms
            while (recording) {
                val n = record.read(chunk, 0, chunk.size)
                pcm.write(chunk, 0, n)
                for (i in 0 until n / 2) peak.accumulateAndGet(abs(chunk[2 * i + 1] * 256 + (chunk[2 * i].toInt() and 0xff)), ::maxOf)
            }
            record.release()
        }
    }

    @Implementation
    protected fun getMaxAmplitude(): Int = peak.getAndSet(0)

    @Implementation
    override fun stop() {
        super.stop()
        val take = take ?: return
        recording = false
        take.join()
        val data = pcm.toByteArray()
        Wav.write(File(outputPath), data, data.size, 16000, 1)
    }
}
