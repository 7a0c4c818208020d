package com.syvilin.app.importing

import android.media.MediaCodec
import android.media.MediaExtractor
import android.media.MediaFormat
import java.io.File
import java.io.RandomAccessFile
import java.nio.ByteBuffer
import java.nio.ByteOrder
import kotlin.math.floor

/**
 * Decodes recordings to 16 kHz mono float PCM (-1..1), the input of on-device speech. 16-bit PCM
 * WAV is read directly; anything else goes through MediaExtractor and MediaCodec. Samples arrive
 * in chunks through `onSamples`, so long recordings never sit in memory whole.
 */
object AudioDecoder {
    private const val RATE = 16_000
    private const val TIMEOUT_US = 10_000L

    /** A WAV file's format and where its sample data lies. */
    data class WavInfo(val sampleRate: Int, val channels: Int, val bitsPerSample: Int, val dataOffset: Long, val dataBytes: Long)

    /** Streams [file] as 16 kHz mono chunks to [onSamples]. */
    fun decode(file: File, onSamples: (FloatArray) -> Unit) {
        if (isPcmWav(file)) decodeWav(file, onSamples) else decodeCompressed(file, onSamples)
    }

    /** The whole of [file] as 16 kHz mono samples. */
    fun decode(file: File): FloatArray {
        val chunks = mutableListOf<FloatArray>()
        decode(file) { chunks += it }
        val out = FloatArray(chunks.sumOf { it.size })
        chunks.fold(0) { at, chunk -> chunk.copyInto(out, at); at + chunk.size }
        return out
    }

    /** True for a RIFF/WAVE file holding 16-bit integer PCM. */
    fun isPcmWav(file: File): Boolean =
        runCatching { readWavInfo(file).bitsPerSample == 16 }.getOrDefault(false)

    /** Reads the `fmt ` and `data` chunks of a PCM WAV; throws when [file] is not one. */
    fun readWavInfo(file: File): WavInfo = RandomAccessFile(file, "r").use { raf ->
        val head = ByteArray(12)
        raf.readFully(head)
        require(String(head, 0, 4, Charsets.US_ASCII) == "RIFF" && String(head, 8, 4, Charsets.US_ASCII) == "WAVE") {
            "${file.name} is not a WAV file"
        }
        var format: ByteBuffer? = null
        val header = ByteArray(8)
        while (raf.filePointer + 8 <= raf.length()) {
            raf.readFully(header)
            val id = String(header, 0, 4, Charsets.US_ASCII)
            val size = ByteBuffer.wrap(header, 4, 4).order(ByteOrder.LITTLE_ENDIAN).int.toLong() and 0xFFFFFFFFL
            if (id == "fmt ") {
                format = ByteBuffer.wrap(ByteArray(size.toInt()).also { raf.readFully(it) }).order(ByteOrder.LITTLE_ENDIAN)
                if (size % 2 == 1L) raf.skipBytes(1)
            } else if (id == "data") {
                val fmt = requireNotNull(format) { "${file.name} has no format chunk" }
                // Format 1 is integer PCM; 0xFFFE (extensible) carries PCM as well.
                require(fmt.getShort(0).toInt() and 0xFFFF in setOf(1, 0xFFFE)) { "${file.name} is not PCM" }
                // A recorder still writing leaves the size 0 or unset: the data runs to the end.
                val left = raf.length() - raf.filePointer
                val bytes = if (size == 0L || size == 0xFFFFFFFFL) left else minOf(size, left)
                return@use WavInfo(fmt.getInt(4), fmt.getShort(2).toInt(), fmt.getShort(14).toInt(), raf.filePointer, bytes)
            } else {
                raf.seek(raf.filePointer + size + (size and 1L))
            }
        }
        throw IllegalArgumentException("${file.name} has no audio data")
    }

    /**
     * Reads a 16-bit PCM WAV from frame [startFrame] (in the file's own rate) until the end or
     * until [stop] returns true after a chunk.
     */
    fun decodeWav(file: File, onSamples: (FloatArray) -> Unit, stop: () -> Boolean = { false }, startFrame: Long = 0) {
        val info = readWavInfo(file)
        val frameBytes = info.channels * 2
        val resampler = Resampler(info.sampleRate, onSamples)
        RandomAccessFile(file, "r").use { raf ->
            var left = info.dataBytes - startFrame * frameBytes
            raf.seek(info.dataOffset + startFrame * frameBytes)
            val block = ByteArray(4096 * frameBytes)
            while (left >= frameBytes) {
                val read = raf.read(block, 0, minOf(block.size.toLong(), left).toInt() / frameBytes * frameBytes)
                if (read <= 0) break
                left -= read
                val shorts = ByteBuffer.wrap(block, 0, read - read % frameBytes).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer()
                resampler.feed(FloatArray(shorts.remaining() / info.channels) { i ->
                    var sum = 0f
                    for (c in 0 until info.channels) sum += shorts.get(i * info.channels + c)
                    sum / info.channels / 32768f
                })
                if (stop()) return
            }
        }
        resampler.finish()
    }

    /**
     * Decodes any format the phone's codecs know, from [startUs] (seeking to the sync point
     * before it). [onFirstPts] gets the time of the first decoded buffer, so callers can skip the
     * samples before [startUs]; [stop] is asked after every chunk.
     */
    fun decodeCompressed(
        file: File,
        onSamples: (FloatArray) -> Unit,
        startUs: Long = 0,
        onFirstPts: (Long) -> Unit = {},
        stop: () -> Boolean = { false },
    ) {
        val extractor = MediaExtractor()
        var codec: MediaCodec? = null
        try {
            extractor.setDataSource(file.absolutePath)
            val track = (0 until extractor.trackCount).firstOrNull {
                extractor.getTrackFormat(it).getString(MediaFormat.KEY_MIME)?.startsWith("audio/") == true
            } ?: throw IllegalArgumentException("${file.name} has no audio track")
            extractor.selectTrack(track)
            if (startUs > 0) extractor.seekTo(startUs, MediaExtractor.SEEK_TO_PREVIOUS_SYNC)
            val format = extractor.getTrackFormat(track)
            val decoder = MediaCodec.createDecoderByType(format.getString(MediaFormat.KEY_MIME)!!)
            codec = decoder
            decoder.configure(format, null, null, 0)
            decoder.start()
            var channels = format.getInteger(MediaFormat.KEY_CHANNEL_COUNT)
            var resampler = Resampler(format.getInteger(MediaFormat.KEY_SAMPLE_RATE), onSamples)
            val info = MediaCodec.BufferInfo()
            var inputDone = false
            var first = true
            while (true) {
                if (!inputDone) {
                    val index = decoder.dequeueInputBuffer(TIMEOUT_US)
                    if (index >= 0) {
                        val size = extractor.readSampleData(decoder.getInputBuffer(index)!!, 0)
                        if (size < 0) {
                            decoder.queueInputBuffer(index, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM)
                            inputDone = true
                        } else {
                            decoder.queueInputBuffer(index, 0, size, extractor.sampleTime, 0)
                            extractor.advance()
                        }
                    }
                }
                val index = decoder.dequeueOutputBuffer(info, TIMEOUT_US)
                if (index == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                    val out = decoder.outputFormat
                    channels = out.getInteger(MediaFormat.KEY_CHANNEL_COUNT)
                    resampler = Resampler(out.getInteger(MediaFormat.KEY_SAMPLE_RATE), onSamples)
                }
                if (index < 0) continue
                if (info.size > 0) {
                    if (first) onFirstPts(info.presentationTimeUs).also { first = false }
                    val shorts = decoder.getOutputBuffer(index)!!.apply { position(info.offset); limit(info.offset + info.size) }
                        .slice().order(ByteOrder.nativeOrder()).asShortBuffer()
                    resampler.feed(FloatArray(shorts.remaining() / channels) { i ->
                        var sum = 0f
                        for (c in 0 until channels) sum += shorts.get(i * channels + c)
                        sum / channels / 32768f
                    })
                }
                decoder.releaseOutputBuffer(index, false)
                if (info.flags and MediaCodec.BUFFER_FLAG_END_OF_STREAM != 0 || stop()) break
            }
            resampler.finish()
        } finally {
            codec?.runCatching { stop(); release() }
            extractor.release()
        }
    }

    /** Roughly how many 16 kHz samples [file] decodes to, from its header; null when unknown. */
    fun estimateSamples(file: File): Long? = runCatching {
        if (isPcmWav(file)) {
            val info = readWavInfo(file)
            info.dataBytes / (info.channels * 2) * RATE / info.sampleRate
        } else {
            val extractor = MediaExtractor()
            try {
                extractor.setDataSource(file.absolutePath)
                (0 until extractor.trackCount).map { extractor.getTrackFormat(it) }
                    .firstOrNull { it.getString(MediaFormat.KEY_MIME)?.startsWith("audio/") == true && it.containsKey(MediaFormat.KEY_DURATION) }
                    ?.getLong(MediaFormat.KEY_DURATION)?.let { it * RATE / 1_000_000 }
            } finally {
                extractor.release()
            }
        }
    }.getOrNull()

    /** Linear-interpolation resampler to 16 kHz that carries its position across chunks. */
    private class Resampler(private val fromRate: Int, private val emit: (FloatArray) -> Unit) {
        private val step = fromRate.toDouble() / RATE
        private var produced = 0L // output samples emitted so far
        private var consumed = 0L // input samples fed before the current chunk
        private var last = 0f

        /** How many outputs lie before input index [end], counted exactly in integers. */
        private fun outputsBefore(end: Long) = (end * RATE + fromRate - 1) / fromRate

        fun feed(mono: FloatArray) {
            if (mono.isEmpty()) return
            if (fromRate == RATE) return emit(mono)
            val end = consumed + mono.size
            // Every output position before the last input sample can be interpolated now.
            val count = (outputsBefore(end - 1) - produced).coerceAtLeast(0).toInt()
            val out = FloatArray(count) { k ->
                val at = (produced + k) * step
                val i = floor(at).toLong()
                val a = if (i < consumed) last else mono[(i - consumed).toInt()]
                a + (mono[(i + 1 - consumed).toInt()] - a) * (at - i).toFloat()
            }
            produced += count
            last = mono.last()
            consumed = end
            if (out.isNotEmpty()) emit(out)
        }

        /** Emits the output samples that fall after the last input sample. */
        fun finish() {
            if (fromRate == RATE) return
            val count = (outputsBefore(consumed) - produced).toInt()
            if (count > 0) emit(FloatArray(count) { last })
        }
    }
}
