package com.syvilin.core.audio

import java.io.BufferedOutputStream
import java.io.File
import java.io.FileOutputStream
import java.nio.ByteBuffer
import java.nio.ByteOrder

/**
 * Minimal RIFF/WAVE (PCM) header writer — no framework dependency. Layout: 44 bytes total (12-byte
 * RIFF chunk + 24-byte `fmt ` chunk + 8-byte `data` chunk preamble). All multi-byte numbers are
 * little-endian; the RIFF/WAVE/fmt /data tags are ASCII.
 */
object Wav {
    const val HEADER_BYTES = 44

    /** Builds a PCM WAVE header for [pcmLength] bytes of audio at [sampleRate] with [channelCount] channels
     *  and [bitsPerSample] bits per sample. [pcmLength] must equal the file's total length minus [HEADER_BYTES]. */
    fun header(pcmLength: Int, sampleRate: Int, channelCount: Int, bitsPerSample: Int = 16): ByteArray {
        // 16 kHz mono 16-bit gives 32_000 bytes per second and a blockAlign of 2.
        val byteRate = sampleRate * channelCount * bitsPerSample / 8
        val blockAlign = channelCount * bitsPerSample / 8
        // 36 is the 4-byte WAVE tag plus the 24-byte fmt chunk plus the 8-byte data preamble,
        // which equals the total size minus the 8-byte RIFF tag and size.
        val fileSizeMinusRiffTag = pcmLength + 36

        // The fields written below add up to exactly 44 bytes, so adding a field overflows the
        // buffer.
        val buffer = ByteBuffer.allocate(HEADER_BYTES).order(ByteOrder.LITTLE_ENDIAN)
        buffer.put("RIFF".toByteArray(Charsets.US_ASCII))
        buffer.putInt(fileSizeMinusRiffTag)                  // overall file size − 8
        buffer.put("WAVE".toByteArray(Charsets.US_ASCII))

        buffer.put("fmt ".toByteArray(Charsets.US_ASCII))
        buffer.putInt(16)                                    // fmt chunk size for PCM
        buffer.putShort(1)                                   // audio format: 1 = PCM (linear)
        buffer.putShort(channelCount.toShort())
        buffer.putInt(sampleRate)
        buffer.putInt(byteRate)
        buffer.putShort(blockAlign.toShort())
        buffer.putShort(bitsPerSample.toShort())

        buffer.put("data".toByteArray(Charsets.US_ASCII))
        buffer.putInt(pcmLength)                             // PCM payload size

        return buffer.array()
    }

    /** Writes a complete 16-bit WAVE file: the header followed by [length] bytes of PCM from [pcm] starting at 0.
     *  Creates parent dirs. */
    fun write(file: File, pcm: ByteArray, length: Int, sampleRate: Int, channelCount: Int) {
        file.parentFile?.mkdirs()
        file.outputStream().buffered().use { out ->
            out.write(header(length, sampleRate, channelCount))
            out.write(pcm, 0, length)
        }
    }

    /** Duration in milliseconds of a PCM payload of [pcmLength] bytes (16 kHz, 16-bit mono by default). */
    fun durationMs(pcmLength: Long, sampleRate: Int = 16_000, channelCount: Int = 1, bitsPerSample: Int = 16): Long {
        val bytesPerSecond = sampleRate * channelCount * bitsPerSample / 8
        // Integer division truncates, so 64_000 bytes is 2_000 ms and 64_031 bytes is also 2_000
        // ms.
        return pcmLength * 1000 / bytesPerSecond
    }
}
