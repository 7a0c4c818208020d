/*
 * Cuts a clip's time range out of a meeting's recorded audio and writes it to the app cache as a
 * shareable file. make decodes the source through AudioDecoder and collects the samples into a
 * buffer sized from the clip length. It then passes them to encodeAac, which feeds a MediaCodec
 * AAC encoder into a MediaMuxer. If encoding throws an Exception, the same samples are written as
 * a 16-bit PCM WAV instead. Each call empties the clip export folder first.
 */
package com.syvilin.app.share

import android.content.Context
import android.media.MediaCodec
import android.media.MediaCodecInfo
import android.media.MediaFormat
import android.media.MediaMuxer
import com.syvilin.app.diagnostics.AppLog
import com.syvilin.app.importing.AudioDecoder
import com.syvilin.core.audio.Wav
import com.syvilin.core.clip.Clip
import com.syvilin.core.model.Meeting
import java.io.File
import java.nio.ByteBuffer
import java.nio.ByteOrder
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

object ClipSharer {
    private const val TAG = "ClipSharer"
    private const val SAMPLE_RATE = 16000
    private const val TIMEOUT_US = 10_000L

    /**
     * Decodes the clip's range of the meeting audio as mono 16 kHz samples and writes it
     * to the cache as an m4a, falling back to a WAV when AAC encoding fails. Returns null
     * when the meeting has no audio or the range decodes to nothing.
     */
    suspend fun make(context: Context, meeting: Meeting, clip: Clip): File? = withContext(Dispatchers.IO) {
        val audioPath = meeting.audioPath ?: return@withContext null
        val source = File(audioPath).takeIf { it.exists() && it.length() > 0L } ?: return@withContext null

        val toMs = clip.toMs
        val fromMs = clip.fromMs
        // Buffer length comes from the clip duration: fromMs 1000 and toMs 3500 give 2500 * 16000
        // / 1000 = 40000 samples, and a reversed range gives 0.
        val total = ((toMs - fromMs).coerceAtLeast(0L) * SAMPLE_RATE / 1000).toInt()
        val buffer = FloatArray(total)
        var decoded = 0
        // Samples decoded before the clip start (the decoder seeks to an earlier sync point).
        var skipSamples = 0L
        // Drops skipSamples from the start of the stream, which may span several chunks, then
        // copies until the buffer holds total samples; the surplus of the last chunk is discarded.
        val onSamples = { chunk: FloatArray ->
            var start = 0
            if (skipSamples > 0) {
                // With skipSamples 1500 and 1024-sample chunks, the first chunk is skipped whole
                // and then 476 samples of the second.
                start = minOf(skipSamples, chunk.size.toLong()).toInt()
                skipSamples -= start
            }
            val count = minOf(chunk.size - start, total - decoded)
            if (count > 0) {
                chunk.copyInto(buffer, decoded, start, start + count)
                decoded += count
            }
        }
        if (AudioDecoder.isPcmWav(source)) {
            val info = AudioDecoder.readWavInfo(source)
            // The start offset is in frames of the file's own rate: 2000 ms into a 48 kHz WAV is
            // frame 96000. Decoding stops once the buffer is full.
            AudioDecoder.decodeWav(source, onSamples, { decoded >= total }, fromMs * info.sampleRate / 1000)
        } else {
            // The seek target is fromMs in microseconds, and the callback turns the gap to the
            // first decoded frame into samples to skip: a first frame at 1960000 µs for fromMs
            // 2000 gives 40000 µs, which is 640 samples.
            AudioDecoder.decodeCompressed(
                source,
                onSamples,
                fromMs * 1000,
                { firstPtsUs: Long ->
                    skipSamples = (fromMs * 1000 - firstPtsUs).coerceAtLeast(0L) * SAMPLE_RATE / 1_000_000
                },
                { decoded >= total },
            )
        }
        // Trims the buffer when the source ends before the clip's end.
        val samples = if (decoded != total) buffer.copyOf(decoded) else buffer
        if (samples.isEmpty()) return@withContext null

        val exportDir = File(context.cacheDir, "exports/clips")
        exportDir.mkdirs()
        // Earlier exports are deleted, so the folder holds only this clip.
        exportDir.listFiles()?.forEach { it.delete() }

        var target = File(exportDir, fileName(meeting, clip, "m4a"))
        try {
            encodeAac(samples, target)
        } catch (e: Exception) {
            AppLog.w(TAG, "AAC encoding failed, sharing WAV", e)
            target.delete()
            target = File(exportDir, fileName(meeting, clip, "wav"))
            val pcm = ByteBuffer.allocate(samples.size * 2).order(ByteOrder.LITTLE_ENDIAN)
            for (sample in samples) {
                // Clamps to [-1, 1] before scaling to 16-bit, so 0.5 becomes 16383.
                pcm.putShort((sample.coerceIn(-1f, 1f) * 32767).toInt().toShort())
            }
            val bytes = pcm.array()
            Wav.write(target, bytes, bytes.size, SAMPLE_RATE, 1)
        }
        target
    }

    /** e.g. "Weekly-sync-clip-01m05s.m4a": the title's letters and digits, then the clip start. */
    private fun fileName(meeting: Meeting, clip: Clip, ext: String): String {
        // Runs of characters that are neither letters nor digits become single hyphens, which are
        // then trimmed and cut to 40 characters. A clip starting at 125000 ms is named 02m05s.
        val title = meeting.title.replace(Regex("[^\\p{L}\\p{N}]+"), "-").trim('-').take(40).ifEmpty { "meeting" }
        val s = clip.fromMs / 1000
        return "$title-clip-%02dm%02ds.$ext".format(java.util.Locale.ROOT, s / 60, s % 60)
    }

    /** Encodes mono 16 kHz float samples into an AAC-LC track of an MPEG-4 file. */
    private fun encodeAac(samples: FloatArray, out: File) {
        val format = MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_AAC, SAMPLE_RATE, 1).apply {
            setInteger(MediaFormat.KEY_AAC_PROFILE, MediaCodecInfo.CodecProfileLevel.AACObjectLC)
            setInteger(MediaFormat.KEY_BIT_RATE, 48000)
            setInteger(MediaFormat.KEY_MAX_INPUT_SIZE, 16384)
        }
        val codec = MediaCodec.createEncoderByType(MediaFormat.MIMETYPE_AUDIO_AAC)
        val muxer = MediaMuxer(out.absolutePath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4)
        var muxerStarted = false
        try {
            codec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE)
            codec.start()
            val info = MediaCodec.BufferInfo()
            var track = -1
            var written = 0
            var inputDone = false
            while (true) {
                if (!inputDone) {
                    val inIndex = codec.dequeueInputBuffer(TIMEOUT_US)
                    if (inIndex >= 0) {
                        val input = codec.getInputBuffer(inIndex)!!.order(ByteOrder.nativeOrder())
                        input.clear()
                        // Each sample takes two bytes, so count is bounded by the buffer's room
                        // and by the samples still unwritten.
                        val count = minOf(input.remaining() / 2, samples.size - written)
                        // The timestamp follows the samples already queued, so after 8000 samples
                        // it is 500000 µs.
                        val ptsUs = written * 1_000_000L / SAMPLE_RATE
                        // Once all samples are queued, an empty buffer flagged end of stream lets
                        // the encoder flush and later emit its own end-of-stream output.
                        if (count <= 0) {
                            codec.queueInputBuffer(inIndex, 0, 0, ptsUs, MediaCodec.BUFFER_FLAG_END_OF_STREAM)
                            inputDone = true
                        } else {
                            for (k in 0 until count) {
                                input.putShort((samples[written + k].coerceIn(-1f, 1f) * 32767).toInt().toShort())
                            }
                            codec.queueInputBuffer(inIndex, 0, count * 2, ptsUs, 0)
                            written += count
                        }
                    }
                }
                val outIndex = codec.dequeueOutputBuffer(info, TIMEOUT_US)
                // The track can only be added, and the muxer started, once the encoder reports its
                // output format.
                if (outIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                    track = muxer.addTrack(codec.outputFormat)
                    muxer.start()
                    muxerStarted = true
                    continue
                }
                // Other negative results, such as try-again-later, loop back to feed more input.
                if (outIndex < 0) continue
                val output = codec.getOutputBuffer(outIndex)
                val isConfig = info.flags and MediaCodec.BUFFER_FLAG_CODEC_CONFIG != 0
                if (output != null && info.size > 0 && !isConfig && muxerStarted) {
                    output.position(info.offset)
                    output.limit(info.offset + info.size)
                    muxer.writeSampleData(track, output, info)
                }
                codec.releaseOutputBuffer(outIndex, false)
                if (info.flags and MediaCodec.BUFFER_FLAG_END_OF_STREAM != 0) {
                    // Reaching end of stream without a format change means no track exists to
                    // finish.
                    if (!muxerStarted) throw IllegalStateException("The encoder produced no audio")
                    muxer.stop()
                    break
                }
            }
        } catch (e: Throwable) {
            runCatching { codec.stop() }
            codec.release()
            if (muxerStarted) runCatching { muxer.stop() }
            muxer.release()
            throw e
        }
        // The muxer was already stopped inside the loop, so only the releases remain.
        runCatching { codec.stop() }
        codec.release()
        muxer.release()
    }
}
