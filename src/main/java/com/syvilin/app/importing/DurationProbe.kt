package com.syvilin.app.importing

import android.content.ContentResolver
import android.content.Context
import android.media.MediaCodec
import android.media.MediaExtractor
import android.media.MediaFormat
import android.media.MediaMetadataRetriever
import android.media.MediaMuxer
import android.net.Uri
import com.syvilin.app.diagnostics.AppLog
import java.io.File
import java.nio.ByteBuffer
import kotlin.jvm.internal.Ref

/**
 * Works out how long the imported file runs.
 *
 * The metadata retriever needs a file, so for a plain audio file this copies one into [target];
 * for a video the audio track is taken out instead and [target] points at that.
 */
internal class DurationProbe(
    private val importer: AudioImporter,
    private val resolver: ContentResolver,
    private val uri: Uri,
    private val extension: String,
    private val dir: File,
    private val target: Ref.ObjectRef<File>,
) {

    /** How long the probe file runs for, in milliseconds — null when it can't be read at all. */
    suspend operator fun invoke(): Long? {
        val type = resolver.getType(uri)
        // `&&` binds tighter than `||`, so a listed extension starts extraction even when the type
        // is null or an audio type.
        val audio = if (type != null && type.startsWith("video/") || extension in setOf("mp4", "mov", "m4v", "webm", "mkv", "3gp")) {
            extractAudio(importer.context)
        } else {
            null
        }
        // Null here means not a video, no audio track, a codec that can't be copied, or a failed
        // extraction; the file is then copied into target unchanged.
        if (audio == null) {
            val input = resolver.openInputStream(uri) ?: error("Could not read the file")
            input.use { stream ->
                target.element.outputStream().use { stream.copyTo(it) }
            }
        } else {
            target.element = audio
        }
        // An unreadable file, or a missing or non-numeric duration, gives null instead of
        // throwing.
        return runCatching {
            val retriever = MediaMetadataRetriever()
            try {
                retriever.setDataSource(target.element.absolutePath)
                retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)?.toLongOrNull()
            } finally {
                retriever.release()
            }
        }.getOrNull()
    }

    private fun extractAudio(context: Context): File? {
        val extractor = MediaExtractor()
        var output: File? = null
        return try {
            extractor.setDataSource(context, uri, null)
            // Only a file with a video track gets its audio track taken out.
            val mimes = (0 until extractor.trackCount).map { i ->
                extractor.getTrackFormat(i).getString(MediaFormat.KEY_MIME).orEmpty()
            }
            if (mimes.isEmpty()) return null
            // An audio-only file returns null so that it is copied whole instead.
            if (mimes.none { it.startsWith("video/") }) return null
            val track = mimes.indexOfFirst { it.startsWith("audio/") }
            if (track < 0) return null

            val format = extractor.getTrackFormat(track)
            // Samples are copied, not transcoded: AAC goes into MP4, Vorbis and Opus into WebM.
            val muxer = when (mimes[track]) {
                MediaFormat.MIMETYPE_AUDIO_AAC ->
                    MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4 to "m4a"
                MediaFormat.MIMETYPE_AUDIO_VORBIS, MediaFormat.MIMETYPE_AUDIO_OPUS ->
                    MediaMuxer.OutputFormat.MUXER_OUTPUT_WEBM to "webm"
                else -> return null
            }

            val file = File(dir, "imported.${muxer.second}")
            // Set before the muxer is made so that a failure from here on deletes the partial
            // file.
            output = file
            val out = MediaMuxer(file.absolutePath, muxer.first)
            try {
                val writeTrack = out.addTrack(format)
                // The track has to be added before start.
                out.start()
                // Selecting just this track means readSampleData yields only its samples.
                extractor.selectTrack(track)

                val maxInput = if (format.containsKey(MediaFormat.KEY_MAX_INPUT_SIZE)) {
                    format.getInteger(MediaFormat.KEY_MAX_INPUT_SIZE)
                } else {
                    0
                }
                // At least 1 MiB; a larger KEY_MAX_INPUT_SIZE is used as given. For example, 2 MiB
                // stays 2 MiB, and a missing key gives 1 MiB.
                val buffer = ByteBuffer.allocate(maxInput.coerceAtLeast(1024 * 1024))
                val info = MediaCodec.BufferInfo()
                while (true) {
                    buffer.clear()
                    val size = extractor.readSampleData(buffer, 0)
                    // A negative size marks the end of the track.
                    if (size < 0) break
                    info.set(
                        0,
                        size,
                        extractor.sampleTime,
                        if (extractor.sampleFlags and MediaExtractor.SAMPLE_FLAG_SYNC != 0) {
                            MediaCodec.BUFFER_FLAG_KEY_FRAME
                        } else {
                            0
                        },
                    )
                    out.writeSampleData(writeTrack, buffer, info)
                    extractor.advance()
                }
                out.stop()
            } finally {
                out.release()
            }
            // An empty output counts as no extraction.
            if (file.length() > 0) file else null
        } catch (e: Exception) {
            // The caller then copies the whole file instead.
            AppLog.w("Couldn't take the audio out of the video, importing it whole: ${e.message}")
            output?.delete()
            null
        } finally {
            extractor.release()
        }
    }
}
