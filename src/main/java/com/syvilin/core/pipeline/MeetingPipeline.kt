/*
 * Holds the clock, random source and optional voice library that the meeting update steps read,
 * plus per-session live state and a shared error description.
 */
package com.syvilin.core.pipeline

import com.syvilin.app.diagnostics.AppLog
import com.syvilin.app.speech.LocalSpeechEngine
import com.syvilin.core.ai.AiException
import com.syvilin.core.ai.AppSettings
import com.syvilin.core.ai.HttpLambda1
import com.syvilin.core.ai.LlmClient
import com.syvilin.core.ai.MeetingAi
import com.syvilin.core.ai.stt.DiarizedBlock
import com.syvilin.core.ai.stt.SpeakerTurn
import com.syvilin.core.calendar.CalendarEvent
import com.syvilin.core.model.AudioChunk
import com.syvilin.core.model.ChatMessage
import com.syvilin.core.model.ChatRole
import com.syvilin.core.model.ExcerptRef
import com.syvilin.core.model.Meeting
import com.syvilin.core.model.MeetingStatus
import com.syvilin.core.model.TimelineEntry
import com.syvilin.core.speakers.SpeakerAssigner
import com.syvilin.core.speakers.StableSpeakers
import com.syvilin.core.speakers.VoiceLibrary
import com.syvilin.core.store.MeetingRepository
import java.io.File
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import kotlin.coroutines.cancellation.CancellationException
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import kotlin.random.Random

/** A speaker turn found by diarizing a whole meeting. */
typealias DiarizedTurn = SpeakerTurn

/** A transcribed live chunk waiting to be diarized with the next block. */
typealias Block = AudioChunk

/** Stores a processing step's progress fraction on the meeting. */
internal class ProgressUpdate(private val fraction: Float) : (Meeting) -> Meeting {
    override fun invoke(meeting: Meeting) = meeting.copy(processingProgress = fraction)
}

/**
 * Runs the processing steps of a meeting and writes their results onto the meeting.
 *
 * Status moves RECORDING → TRANSCRIBING → ANALYZING → READY, or to ERROR when the transcript
 * cannot be made. [onProcessed] runs after each processed meeting.
 */
class MeetingPipeline(
    meetings: MeetingRepository,
    private val ai: LlmClient,
    private val meetingAi: MeetingAi,
    private val settings: () -> AppSettings,
    val voices: VoiceLibrary?,
    private val diarizer: () -> LocalSpeechEngine?,
    @Suppress("unused") private val pcmDecoder: (File) -> FloatArray,
    private val onProcessed: suspend () -> Unit,
    private val scope: CoroutineScope,
    val clock: () -> Long = { System.currentTimeMillis() },
    val random: Random = Random.Default,
) {
    /** Where meetings are read and written. */
    val repo: MeetingRepository = meetings

    /** Live sessions of meetings being recorded, by meeting id. */
    private val sessions = ConcurrentHashMap<String, LiveSession>()

    /**
     * State for one live session, guarded by one lock.
     */
    class LiveSession(val firstChunk: Int, val detectsSpeakers: Boolean) {
        /**
         * A coroutine Mutex is not reentrant, so code already holding it must not try to lock it
         * again.
         */
        val lock = Mutex()
        val waiting = ArrayList<Block>()
        val chunks = ArrayList<Job>()
        val blocks = ArrayList<Job>()
        val stable = StableSpeakers()
        var notes: Job? = null
        var diarizing: Job? = null

        /** Set when speaker separation has failed for this session. */
        @Volatile var diarizationFailed: Boolean = false
    }

    /** Writes [detail] to the diagnostic log. */
    fun log(detail: String) = AppLog.i("Pipeline", detail)

    /** Moves the meeting to [status], with [detail] as its progress fraction (none when null). */
    suspend fun transitionTo(meetingId: String, status: MeetingStatus, detail: Float? = null) =
        repo.update(meetingId) { it.copy(status = status, processingProgress = detail) }

    /**
     * Runs [block] while the meeting shows [label] as its step, and notes the step with its time and
     * outcome on the meeting's timeline (the newest 80 are kept).
     */
    suspend fun <T> stage(meetingId: String, label: String, block: suspend () -> T): T {
        val started = clock()
        repo.update(meetingId) { it.copy(processingStep = label, processingProgress = null) }
        var ok = false
        try {
            return block().also { ok = true }
        } finally {
            withContext(NonCancellable) {
                val entry = TimelineEntry(label, started, clock() - started, ok)
                repo.update(meetingId) {
                    it.copy(processingStep = null, processingProgress = null, timeline = (it.timeline + entry).takeLast(80))
                }
            }
        }
    }

    /** Runs one optional step; a failure is added to [errors] as "label: reason" instead of thrown. */
    suspend fun step(errors: MutableList<String>, label: String, block: suspend () -> Any?) {
        try {
            block()
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            log("$label failed: ${describe(e)}")
            synchronized(errors) { errors += "$label: ${describe(e)}" }
        }
    }

    /**
     * Processes a recorded or imported meeting: transcribes its recording (or the chunks still
     * pending), runs the whole-meeting speaker pass, then [analyze]. A transcript that cannot be made
     * leaves the meeting in ERROR with the reason.
     */
    suspend fun run(meetingId: String) {
        val meeting = repo.peek(meetingId) ?: return
        val audio = meeting.audioPath?.let(::File)?.takeIf { it.exists() }
        try {
            transitionTo(meetingId, MeetingStatus.TRANSCRIBING)
            if (meeting.segments.isEmpty() && audio != null) {
                val s = settings()
                val result = stage(meetingId, "Transcribing") {
                    ai.stt().transcribe(audio, s.transcriptionLanguage.ifBlank { null }, meeting.durationMs, meeting.expectedSpeakers)
                }
                repo.update(meetingId) { HttpLambda1(result, this, meeting.durationMs, 13)(it) as Meeting }
            } else if (meeting.pendingChunks.isNotEmpty()) {
                retryPendingChunks(meetingId)
            }
            if (repo.peek(meetingId)?.segments.isNullOrEmpty()) throw AiException("No speech was found in this recording.")
            val current = repo.peek(meetingId)
            if (audio != null && current?.speakersFinal == false && settings().finalDiarizationPass && diarizer() != null) {
                try {
                    redetectSpeakers(meetingId, false)
                } catch (e: CancellationException) {
                    throw e
                } catch (e: Exception) {
                    repo.update(meetingId, RecordFailure(e, 2))
                }
            }
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            log("Processing $meetingId failed: ${describe(e)}")
            repo.update(meetingId, RecordFailure(e, 0))
            onProcessed()
            return
        }
        analyze(meetingId)
    }

    /**
     * The analysis of a transcribed meeting: saved voices, AI speaker separation, name suggestions
     * and glossary fixes, then the summary and the gaps side by side. Failed steps are listed as the
     * meeting's error; the meeting ends READY either way. With [fromNotes] the running notes stand
     * in for the transcript they cover.
     */
    suspend fun analyze(meetingId: String, fromNotes: Boolean = true) {
        val s = settings()
        val meeting = repo.peek(meetingId) ?: return
        val errors = ArrayList<String>()
        transitionTo(meetingId, MeetingStatus.ANALYZING)
        if (voices != null && s.rememberVoices) step(errors, "Saved voices") { AnalyzeStep(this, meetingId, 0)() }
        if (s.llmSpeakerSeparation && !meeting.speakersFinal) {
            step(errors, "Speaker separation") { AnalyzeStep(this, meetingId, 1)() }
        }
        if (s.suggestSpeakerNames) step(errors, "Speaker names") { AnalyzeStep(this, meetingId, 3)() }
        if (s.glossary.isNotBlank()) step(errors, "Glossary") { AnalyzeStep(this, meetingId, 4)() }
        if (s.autoAnalyze) {
            val aiSteps = listOf<Pair<String, suspend () -> Unit>>(
                "Writing the summary" to { AnalyzeAiStep(this, meetingId, fromNotes, 0)() },
                "Finding gaps" to { AnalyzeAiStep(this, meetingId, fromNotes, 1)() },
            )
            coroutineScope { with(AnalyzeAiSteps(aiSteps, this@MeetingPipeline, errors, meetingId)) { run() } }
        }
        repo.update(meetingId) {
            val done = it.copy(status = MeetingStatus.READY, lastError = null)
            if (errors.isEmpty()) done else ItemsUpdate(0, errors)(done) as Meeting
        }
        onProcessed()
    }

    /**
     * Transcribes one recorded chunk and merges its segments at the chunk's start. The chunk stays
     * in the meeting's pending list until that works. While [live], transcribed chunks feed the
     * block diarization and the running notes.
     */
    suspend fun transcribeChunk(meetingId: String, chunk: AudioChunk, live: Boolean) {
        repo.update(meetingId) { m ->
            if (m.pendingChunks.any { it.index == chunk.index }) m else m.copy(pendingChunks = m.pendingChunks + chunk)
        }
        try {
            val language = settings().transcriptionLanguage.ifBlank { null }
            val result = ai.stt().transcribe(File(chunk.path), language, chunk.endMs - chunk.startMs)
            repo.update(meetingId) { HttpLambda1(result, chunk, this, 12)(it) as Meeting }
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            log("Part ${chunk.index} of $meetingId failed: ${describe(e)}")
            repo.update(meetingId, RecordFailure(e, 5))
            return
        }
        if (!live) return
        val session = sessions.getOrPut(meetingId) {
            LiveSession(chunk.index, settings().localDiarization && diarizer() != null)
        }
        session.lock.withLock {
            if (session.detectsSpeakers && !session.diarizationFailed) {
                session.waiting += chunk
                if (session.diarizing?.isActive != true) {
                    session.diarizing = scope.launch { liveChunkDiarize(meetingId, session) }.also { session.blocks += it }
                }
            }
            if (settings().liveNotes && session.notes?.isActive != true) {
                session.notes = scope.launch { liveChunkWriteNotes(meetingId) }
            }
        }
    }

    /**
     * Ends the live session of a stopped recording: the last speaker block and running notes are
     * finished, the recording [file] and [durationMs] are stored, and the meeting is processed.
     */
    suspend fun finishRecording(meetingId: String, file: File?, durationMs: Long) {
        sessions.remove(meetingId)?.let { session ->
            session.notes?.join()
            session.blocks.toList().forEach { it.join() }
            if (session.detectsSpeakers && !session.diarizationFailed) diarizeLiveBlocks(meetingId, session, final = true)
        }
        repo.update(meetingId) {
            it.copy(
                status = MeetingStatus.TRANSCRIBING,
                audioPath = file?.absolutePath ?: it.audioPath,
                durationMs = maxOf(it.durationMs, durationMs),
                lastError = null,
            )
        }
        run(meetingId)
    }

    /** Transcribes the chunks left pending by a failure or an interruption, oldest first. */
    suspend fun retryPendingChunks(meetingId: String) {
        val pending = repo.peek(meetingId)?.pendingChunks.orEmpty().sortedBy { it.index }
        for (chunk in pending) transcribeChunk(meetingId, chunk, false)
    }

    /**
     * Diarizes the waiting live chunks as one block once they span [LIVE_BLOCK_MS] (any length when
     * [final]), keeps speaker numbers stable across blocks by voiceprint, and relabels the meeting.
     */
    suspend fun diarizeLiveBlocks(meetingId: String, session: LiveSession, final: Boolean) {
        val block = session.lock.withLock {
            val span = session.waiting.sumOf { it.endMs - it.startMs }
            if (session.waiting.isEmpty() || (!final && span < LIVE_BLOCK_MS)) return
            session.waiting.toList().also { session.waiting.clear() }
        }
        val engine = diarizer() ?: return
        val diarized = try {
            engine.diarizeBlock(block.map { File(it.path) }, block.first().startMs) ?: return
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            session.diarizationFailed = true
            repo.update(meetingId, RecordFailure(e, 4))
            return
        }
        val numbers = diarized.voices.mapValues { session.stable.numberFor(it.value.embedding).toString() }
        val samples = LinkedHashMap<String, FloatArray>()
        diarized.voices.forEach { (label, voice) -> samples[numbers.getValue(label)] = voice.embedding }
        val matches = if (settings().rememberVoices) voices?.assign(samples).orEmpty() else emptyMap()
        val turns = diarized.turns.map { it.copy(speaker = numbers[it.speaker] ?: it.speaker) }
        repo.update(meetingId, LabelSpeakers(DiarizedBlock(turns, diarized.voices), block.first().startMs, this, final, samples, matches))
    }

    /**
     * Writes running notes for the transcript not yet covered by a section, once it spans
     * [NOTES_EVERY_MS] (feature "Running notes").
     */
    suspend fun writeSectionNotes(meetingId: String) {
        val meeting = repo.peek(meetingId) ?: return
        val from = meeting.sections.maxOfOrNull { it.endMs } ?: 0L
        val segments = meeting.segments.filter { it.startMs >= from }
        if (segments.isEmpty() || segments.last().endMs - from < NOTES_EVERY_MS) return
        try {
            val notes = meetingAi.sectionNotes(meeting, segments)
            if (notes.isNotBlank()) repo.update(meetingId, AppendSection(from, segments, notes))
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            log("Running notes for $meetingId failed: ${describe(e)}")
        }
    }

    /** Writes the summary (insights); with [fromNotes] the running notes stand in for what they cover. */
    suspend fun generateInsights(meetingId: String, fromNotes: Boolean) {
        val meeting = repo.peek(meetingId) ?: return
        val insights = meetingAi.insights(meeting, fromNotes)
        repo.update(meetingId) {
            it.copy(insights = insights, title = if (it.autoTitle && insights.title.isNotBlank()) insights.title else it.title)
        }
    }

    /** Finds the gaps and the questions for the user, keeping the questions already answered. */
    suspend fun generateGaps(meetingId: String, fromNotes: Boolean) {
        val meeting = repo.peek(meetingId) ?: return
        val gaps = meetingAi.gaps(meeting, fromNotes)
        repo.update(meetingId) { it.copy(gaps = gaps) }
    }

    /** Writes the summary again from the whole transcript, with the user's answers as clarifications. */
    suspend fun refreshWithAnswers(meetingId: String) = generateInsights(meetingId, false)

    /** Writes the audio briefing's script and stores it as the meeting's briefing. */
    suspend fun generateBriefingScript(meetingId: String): String {
        val meeting = repo.peek(meetingId) ?: throw AiException("This meeting no longer exists.")
        val script = meetingAi.briefingScript(meeting)
        repo.update(meetingId, ChatOrBriefingUpdate(script, this, 2))
        return script
    }

    /**
     * Answers [question] about the meeting, about the excerpt [only] when given, with the meeting's
     * chat as history. [onToken] receives the growing answer; [stream] asks for a short spoken
     * answer. The question and the answer (or the error) are saved to the chat; a stopped answer is
     * saved as far as it got.
     */
    suspend fun ask(
        meetingId: String,
        question: String,
        only: ExcerptRef? = null,
        stream: Boolean = false,
        onToken: (String) -> Unit = {},
    ): Result<String> {
        val meeting = repo.peek(meetingId) ?: return Result.failure(AiException("This meeting no longer exists."))
        val asked = ChatMessage(UUID.randomUUID().toString(), ChatRole.USER, question, clock(), excerpt = only)
        repo.update(meetingId) { it.copy(chat = it.chat + asked) }
        var partial = ""
        return try {
            val answer = meetingAi.answer(meeting, meeting.chat, question, only, stream) { partial = it; onToken(it) }
            repo.update(meetingId, ChatOrBriefingUpdate(answer, this, 0))
            Result.success(answer)
        } catch (e: CancellationException) {
            if (partial.isNotBlank()) withContext(NonCancellable) {
                val stopped = ChatMessage(UUID.randomUUID().toString(), ChatRole.ASSISTANT, partial.trim(), clock(), stopped = true)
                repo.update(meetingId) { it.copy(chat = it.chat + stopped) }
            }
            throw e
        } catch (e: Exception) {
            val failed = ChatMessage(UUID.randomUUID().toString(), ChatRole.ASSISTANT, describe(e), clock(), isError = true)
            repo.update(meetingId) { it.copy(chat = it.chat + failed) }
            Result.failure(e)
        }
    }

    /** Lets the AI split the transcript into speakers, chunk by chunk, and applies the result. */
    suspend fun separateSpeakers(meetingId: String): MeetingAi.Separation {
        val meeting = repo.peek(meetingId) ?: throw AiException("This meeting no longer exists.")
        val separation = stage(meetingId, "Separating speakers") {
            meetingAi.separateSpeakers(meeting, SEPARATION_CHUNK_CHARS, SEPARATION_TIMEOUT_MS) { chunk, total ->
                repo.update(meetingId, ProgressUpdate(chunk.toFloat() / total))
            }
        }
        separation.result?.let { result ->
            repo.update(meetingId) { it.copy(speakers = result.speakers, segments = result.segments) }
        }
        return separation
    }

    /**
     * Detects the speakers again over the whole recording on the phone and relabels the transcript;
     * with [force] the AI separates them from the text instead.
     */
    suspend fun redetectSpeakers(meetingId: String, force: Boolean) {
        if (force) {
            separateSpeakers(meetingId)
            return
        }
        val engine = diarizer() ?: throw AiException("Download speaker detection in Settings → On-device speech first.")
        val meeting = repo.peek(meetingId) ?: return
        val audio = meeting.audioPath?.let(::File)?.takeIf { it.exists() }
            ?: throw AiException("This meeting has no recording to detect speakers in.")
        val turns = try {
            stage(meetingId, "Detecting speakers") { diarizeTurns(engine, audio, this, meetingId) }
        } finally {
            withContext(NonCancellable) { transitionTo(meetingId, meeting.status) }
        }
        if (turns.isEmpty()) return
        repo.update(meetingId) { m ->
            val result = SpeakerAssigner.relabel(m.speakers, m.segments, turns, "diar:", 0L, random)
            m.copy(speakers = result.speakers, segments = result.segments, speakersFinal = true)
        }
        recognizeVoices(meetingId)
    }

    /** Voiceprints each speaker from the recording and names placeholders the saved voices recognise. */
    suspend fun recognizeVoices(meetingId: String) {
        val library = voices ?: return
        if (!settings().rememberVoices) return
        val engine = diarizer() ?: return
        val meeting = repo.peek(meetingId) ?: return
        val audio = meeting.audioPath?.let(::File)?.takeIf { it.exists() } ?: return
        val spans = meeting.segments.filter { it.speakerId != null }
            .groupBy({ it.speakerId!! }, { it.startMs..it.endMs })
        val embeddings = engine.embed(spans, audio)
        if (embeddings.isEmpty()) return
        val matches = library.assign(embeddings)
        repo.update(meetingId) { HttpLambda1(embeddings, matches, library, 14)(it) as Meeting }
    }

    /**
     * Voiceprints saved voices again with the current speaker model, from a meeting where each was
     * heard. Returns how many were learned again.
     */
    suspend fun relearnVoices(): Int {
        val library = voices ?: return 0
        val engine = diarizer() ?: return 0
        var learned = 0
        for (old in library.outdated) {
            val found = repo.all().firstNotNullOfOrNull { m ->
                m.speakers.firstOrNull { it.voiceProfileId == old.id }?.let { m to it }
            } ?: continue
            val (meeting, speaker) = found
            val audio = meeting.audioPath?.let(::File)?.takeIf { it.exists() } ?: continue
            val spans = repo.peek(meeting.id)?.segments.orEmpty().filter { it.speakerId == speaker.id }.map { it.startMs..it.endMs }
            val embedding = engine.embed(mapOf(speaker.id to spans), audio)[speaker.id] ?: continue
            library.update { lib ->
                lib.map {
                    if (it.id != old.id) it
                    else it.copy(embedding = VoiceLibrary.normalize(embedding).toList(), model = library.model, samples = 1, updatedAt = clock())
                }
            }
            repo.update(meeting.id) { HttpLambda1(speaker, embedding, library, 15)(it) as Meeting }
            learned++
        }
        return learned
    }

    /** Asks the AI for the real names of placeholder speakers and offers them as suggestions. */
    suspend fun suggestSpeakerNames(meetingId: String): Int {
        val meeting = repo.peek(meetingId) ?: return 0
        val suggestions = meetingAi.suggestNames(meeting).associateBy { it.speakerId }
        if (suggestions.isEmpty()) return 0
        repo.update(meetingId) { m ->
            m.copy(speakers = m.speakers.map { s ->
                suggestions[s.id]?.let { s.copy(suggestedName = it.name, suggestionReason = it.reason) } ?: s
            })
        }
        return suggestions.size
    }

    /** Fixes misheard glossary terms in the transcript; returns how many lines changed. */
    suspend fun applyGlossary(meetingId: String): Int {
        val meeting = repo.peek(meetingId) ?: return 0
        val fixes = meetingAi.glossaryFixes(meeting)
        if (fixes.isEmpty()) return 0
        val changed = Ref.IntRef()
        repo.update(meetingId) { MergeUpdate(fixes, changed, 0)(it) as Meeting }
        return changed.element
    }

    /**
     * Names a speaker in this meeting. With voice memory on, a speaker with a voiceprint and no saved
     * voice is saved under the new name.
     */
    suspend fun renameSpeaker(meetingId: String, speakerId: String, name: String) {
        val clean = name.trim()
        if (clean.isEmpty()) return
        val speaker = repo.peek(meetingId)?.speaker(speakerId) ?: return
        val embedding = speaker.embedding
        val profile = if (voices != null && settings().rememberVoices && embedding != null && speaker.voiceProfileId == null) {
            voices.enroll(clean, embedding.toFloatArray())
        } else null
        repo.update(meetingId) { m ->
            m.copy(speakers = m.speakers.map {
                if (it.id != speakerId) it
                else it.copy(name = clean, isPlaceholder = false, suggestedName = null, suggestionReason = null, voiceProfileId = profile?.id ?: it.voiceProfileId)
            })
        }
    }

    /** Sets how many people spoke; only a positive count is kept. */
    suspend fun setExpectedSpeakers(meetingId: String, count: Int?) =
        repo.update(meetingId) { it.copy(expectedSpeakers = count?.takeIf { c -> c > 0 }) }

    /** Files the meeting under [projectId], or under none. */
    suspend fun setProject(meetingId: String, projectId: String?) =
        repo.update(meetingId) { it.copy(projectId = projectId) }

    /**
     * Attaches a calendar event: its title replaces an automatic one, and its attendee count becomes
     * the speaker-count hint when none is set and it is between 2 and 8.
     */
    suspend fun attachCalendarEvent(meetingId: String, event: CalendarEvent) =
        repo.update(meetingId) {
            it.copy(
                title = if (it.autoTitle) event.title else it.title,
                autoTitle = false,
                expectedSpeakers = it.expectedSpeakers ?: event.attendees.size.takeIf { n -> n in 2..8 },
                calendarEvent = event,
            )
        }

    companion object {
        /**
         * Falls back to the exception's simple class name when it has no message, e.g.
         * "IllegalStateException".
         */
        fun describe(e: Exception): String = e.message ?: e.javaClass.simpleName

        /** Live chunks are diarized in blocks of about two minutes. */
        const val LIVE_BLOCK_MS = 120_000L

        /** Running notes are written about every ten minutes of transcript. */
        const val NOTES_EVERY_MS = 600_000L

        private const val SEPARATION_CHUNK_CHARS = 6_000
        private const val SEPARATION_TIMEOUT_MS = 180_000L
    }
}
