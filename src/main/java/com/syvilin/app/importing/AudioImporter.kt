package com.syvilin.app.importing

import android.content.Context
import android.net.Uri
import android.webkit.MimeTypeMap
import com.syvilin.app.processing.MeetingJobs
import com.syvilin.core.ai.AiException
import com.syvilin.core.model.Meeting
import com.syvilin.core.model.MeetingStatus
import com.syvilin.core.model.Speaker
import com.syvilin.core.model.TranscriptSegment
import com.syvilin.core.pipeline.MeetingPipeline
import com.syvilin.core.store.MeetingRepository
import com.syvilin.core.transcript.TranscriptFiles
import java.io.File
import java.time.ZoneId
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Turns a shared, opened or picked file into a meeting. Audio is copied into the meeting's folder
 * (a video gives its audio track) and queued for transcription; a transcript file (.vtt, .srt,
 * .txt, .docx) becomes the meeting's transcript and goes on to the AI passes.
 */
class AudioImporter(
    val context: Context,
    private val meetings: MeetingRepository,
    private val pipeline: MeetingPipeline,
    val jobs: MeetingJobs,
    private val scope: CoroutineScope,
) {

    /** Imports [uri] as a new meeting, queues its processing and returns the meeting's id. */
    suspend fun import(uri: Uri): String = withContext(Dispatchers.IO) {
        val resolver = context.contentResolver
        val name = DisplayNameQuery(resolver, uri)() ?: uri.lastPathSegment.orEmpty()
        val extension = name.substringAfterLast('.', "").lowercase().ifEmpty {
            MimeTypeMap.getSingleton().getExtensionFromMimeType(resolver.getType(uri)).orEmpty()
        }
        if (extension in TranscriptFiles.EXTENSIONS) importTranscript(uri, name) else importAudio(uri, name, extension)
    }

    private suspend fun importAudio(uri: Uri, name: String, extension: String): String {
        val meeting = meetings.create(name.substringBeforeLast('.'), MeetingStatus.TRANSCRIBING)
        val dir = meetings.audioDir(meeting.id)
        val target = Ref.ObjectRef<File>()
        target.element = File(dir, "imported.${extension.ifEmpty { "audio" }}")
        val durationMs = try {
            // The header gives the length where the metadata retriever finds none.
            DurationProbe(this, context.contentResolver, uri, extension, dir, target)()
                ?: AudioDecoder.estimateSamples(target.element)?.let { it / 16 }
                ?: throw AiException("This file has no audio SyviLin can read.")
        } catch (e: Exception) {
            meetings.delete(meeting.id)
            throw e
        }
        meetings.update(meeting.id) { it.copy(audioPath = target.element.absolutePath, durationMs = durationMs) }
        jobs.enqueue(meeting.id)
        return meeting.id
    }

    private suspend fun importTranscript(uri: Uri, name: String): String {
        val parsed = TranscriptParser(name, TranscriptBytesReader(this, uri)())()
        val created = meetings.create(parsed.title ?: parsed.fileTitle, MeetingStatus.ANALYZING)
        // The parsed start time is read in the device's zone; a title taken from the file name
        // stays automatic.
        meetings.update(created.id) { meeting ->
            meeting.copy(
                createdAt = parsed.startedAt?.atZone(ZoneId.systemDefault())?.toInstant()?.toEpochMilli()
                    ?: meeting.createdAt,
                autoTitle = parsed.title == null,
            )
        }
        scope.launch { TranscriptImportJob(this@AudioImporter, created, parsed)() }
        return created.id
    }

    /**
     * The processing of an imported transcript: its lines become the meeting's segments, each
     * label a named speaker, then the AI passes run.
     */
    inner class MeteredStream(
        private val meeting: Meeting,
        private val parsed: TranscriptFiles.Parsed,
    ) : suspend () -> Unit {
        override suspend fun invoke() {
            val labels = parsed.lines.mapNotNull { it.speakerLabel }.distinct()
            val speakers = labels.mapIndexed { i, label ->
                Speaker(id = "s${i + 1}", name = label, isPlaceholder = false, label = label, colorIndex = i + 1)
            }
            val segments = parsed.lines.mapIndexed { i, line ->
                TranscriptSegment(
                    id = "t$i",
                    startMs = line.startMs,
                    endMs = line.endMs,
                    text = line.text,
                    speakerId = line.speakerLabel?.let { speakers[labels.indexOf(it)].id },
                )
            }
            meetings.update(meeting.id) {
                it.copy(speakers = speakers, segments = segments, durationMs = segments.maxOf { s -> s.endMs }, speakersFinal = speakers.isNotEmpty())
            }
            pipeline.analyze(meeting.id)
        }
    }
}
