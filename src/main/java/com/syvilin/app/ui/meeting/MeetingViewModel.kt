package com.syvilin.app.ui.meeting

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.syvilin.app.AppContainer
import com.syvilin.app.speech.VoiceRecorder
import com.syvilin.core.clip.Clip
import com.syvilin.core.model.ActionItem
import com.syvilin.core.model.Bookmark
import com.syvilin.app.data.Deletions
import com.syvilin.core.model.ExcerptRef
import com.syvilin.core.model.TranscriptSegment
import com.syvilin.core.model.Meeting
import com.syvilin.core.model.MeetingStatus
import com.syvilin.core.export.ExportResult
import com.syvilin.core.transcript.TranscriptFormatter
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Job
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * View model for one meeting: chat, playback, transcript selection, voice input and export.
 */
class MeetingViewModel(internal val container: AppContainer, val meetingId: String) : ViewModel() {
    internal val repo = container.meetings
    internal val pipeline = container.pipeline

    /**
     * Seeded from repo.get and shared eagerly, so meeting.value is usable at once. saveAsNote and
     * startVoice read it with no subscriber attached.
     */
    val meeting: StateFlow<Meeting?> = repo.observe(meetingId)
        .stateIn(viewModelScope, SharingStarted.Eagerly, repo.get(meetingId))

    internal val _busy = MutableStateFlow<Set<Busy>>(emptySet())
    /** Operations currently running; each kind runs at most once at a time. */
    val busy: StateFlow<Set<Busy>> = _busy.asStateFlow()

    /** One-shot messages for the screen. */
    internal val _messages = Channel<String>(Channel.BUFFERED)
    /**
     * Each message goes to only one collector. Messages sent while no one collects wait in the
     * buffer.
     */
    val messages = _messages.receiveAsFlow()

    /** A notice with an optional Undo. */
    class Undoable(val message: String, val undo: (() -> Unit)?)
    internal val _undoables = Channel<Undoable>(Channel.BUFFERED)
    val undoables = _undoables.receiveAsFlow()

    /** Whether a deletion of this meeting is pending. */
    val recordingPending = container.deletions.pending
        .map { list -> list.any { it.id == meetingId } }
        .stateIn(viewModelScope, SharingStarted.Eagerly, false)

    private var askJob: Job? = null
    private var voiceJob: Job? = null

    /** The meeting listed right after this one, if any. */
    val sinceLast = combine(meeting, repo.meetings) { m, all ->
        if (m == null) null
        else all.indexOfFirst { it.id == m.id }.takeIf { it >= 0 }?.let { all.getOrNull(it + 1) }
    }.stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), null)

    /** Transcript selection (segment ids). */
    val selection = MutableStateFlow<Set<String>>(emptySet())

    /** Excerpt attached to the next question. */
    val excerpt = MutableStateFlow<ExcerptRef?>(null)

    /** Usage records for this meeting. */
    val usage = container.usage.records
        .map { all -> all.filter { it.meetingId == meetingId } }
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), emptyList())

    /** The reply being streamed for the current question; null between asks. */
    internal val _answering = MutableStateFlow<String?>(null)
    val answering: StateFlow<String?> = _answering.asStateFlow()

    /** The meeting's player, released in [onCleared]. */
    val player = AudioPlayer(viewModelScope)

    internal val speech = container.speech
    val speaking = speech.speaking

    val voice = VoiceRecorder(container.appContext)
    val voiceLevel = voice.level
    internal val _voicePhase = MutableStateFlow(VoicePhase.OFF)
    val voicePhase: StateFlow<VoicePhase> = _voicePhase.asStateFlow()

    // Observed, not snapshotted, so settings changes show up while this screen is alive.
    val projects = container.settingsStore.tags.map { it.projects }
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), container.settings().projects)

    // Custom formats are live settings like projects.
    val customFormats = container.settingsStore.tags.map { it.customFormats }
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), container.settings().customFormats)

    val exporter = container.exporter
    /** Results of format exports. */
    internal val _exportResults = Channel<ExportResult>(Channel.BUFFERED)
    val exportResults = _exportResults.receiveAsFlow()

    /** Runs one export at a time; a call while one runs is ignored. */
    fun launchExport(body: suspend () -> Unit) {
        // This guard and the update below keep at most one export running, and the finally clears
        // the flag however the body ends.
        if (Busy.EXPORT in _busy.value) return
        _busy.update { it + Busy.EXPORT }
        viewModelScope.launch { try { body() } finally { _busy.update { b -> b - Busy.EXPORT } } }
    }

    /**
     * Only one task of each kind runs at a time; a call while that kind is running is dropped
     * unless [force] is set. [success] is posted when the task ends well, a failure posts the
     * exception message; with [background] the work runs as a job of this meeting.
     */
    fun launchTask(kind: Busy, success: String? = null, background: Boolean = false, force: Boolean = false, block: suspend () -> Any?) {
        if (kind in _busy.value && !force) return
        _busy.update { it + kind }
        val job = viewModelScope.launch {
            MeetingViewModelLaunchTaskJob(background, this@MeetingViewModel, block, success, kind).run()
        }
        // Only ask jobs are remembered.
        if (kind == Busy.ASK) askJob = job
    }

    override fun onCleared() {
        // Voice input and speech are stopped before the player is released.
        stopVoice()
        player.release()
    }

    /** Create a note from this meeting's transcript. Returns the note id, or null if the meeting is gone. */
    suspend fun saveAsNote(): String? {
        val m = meeting.value ?: return null
        return container.notes.create(m.title, TranscriptFormatter.markdown(m), sourceMeetingId = m.id).id
    }

    fun setExpectedSpeakers(count: Int?) {
        viewModelScope.launch { container.pipeline.setExpectedSpeakers(meetingId, count) }
    }

    fun shareClip(clip: Clip) = launchTask(Busy.CLIP, block = {
        meeting.value?.let { exporter.shareClip(it, clip) }
    })

    private fun showMessage(text: String) {
        viewModelScope.launch { _messages.send(text) }
    }

    /** Starts hands-free voice questions: listens, asks and speaks each answer, until stopped or silent. */
    fun startVoice() {
        // Only one voice recording at a time.
        if (voiceJob?.isActive == true) return
        // A live recording holds the microphone until the meeting ends.
        if (meeting.value?.status == MeetingStatus.RECORDING) {
            showMessage(
                "The microphone is recording the meeting. Type your question instead, or use voice after the meeting.",
            )
            return
        }
        // Playback and speech output are stopped before the microphone opens.
        player.pause()
        speech.stop()
        voiceJob = viewModelScope.launch {
            try {
                // Hands-free: listens, transcribes, asks and speaks each answer until stopped or silent.
                runVoiceLoop()
            } finally {
                // Runs on cancellation as well, so stopVoice and onCleared leave the phase at OFF.
                _voicePhase.value = VoicePhase.OFF
            }
        }
    }

    /** Stop voice input and any speech output. */
    fun stopVoice() {
        // The phase is also set to OFF directly below, because the cancelled job's finally may run
        // later.
        voiceJob?.cancel()
        voiceJob = null
        voice.stopRecorder()
        speech.stop()
        _voicePhase.value = VoicePhase.OFF
    }

    /** Toggles one segment id in the transcript selection. */
    fun toggleSelection(segmentId: String) =
        selection.update { if (segmentId in it) it - segmentId else it + segmentId }

    fun toggleSelection(segment: TranscriptSegment) = toggleSelection(segment.id)

    /** Assign the selected segments to an existing speaker, or to a new one named [newName]; clears the selection. */
    fun assignSelection(speakerId: String?, newName: String) {
        viewModelScope.launch {
            // The selection is read and cleared before the suspending update, so toggles made
            // during the update are kept.
            val ids = selection.value
            selection.value = emptySet()
            if (speakerId != null) {
                repo.update(meetingId) { repo.assignSpeaker(it, speakerId, ids) }
            } else {
                repo.assignToNewSpeaker(meetingId, ids, newName)
            }
        }
    }

    /** Record an answer to one of the meeting's questions. */
    fun answerQuestion(questionId: String, answer: String) {
        viewModelScope.launch {
            repo.update(meetingId) { it.withAnswer(questionId, answer) }
        }
    }

    /** Clears this meeting's chat. */
    fun clearChat() {
        viewModelScope.launch {
            repo.update(meetingId) { it.copy(chat = emptyList()) }
        }
    }

    /** Ask the assistant a question, with the pending excerpt if any. */
    fun ask(question: String) {
        if (question.isBlank()) return
        // The excerpt applies to this one question only and is cleared before the task is
        // launched.
        val clip = excerpt.value
        excerpt.value = null
        launchTask(Busy.ASK, block = { askStreaming(question, clip) })
    }

    internal suspend fun askStreaming(question: String, ref: ExcerptRef?) {
        try {
            pipeline.ask(meetingId, question, ref, false) { _answering.value = it }
        } finally {
            // Reset in finally, so answering returns to null after a failed or cancelled ask too.
            _answering.value = null
        }
    }

    /** Plays the recording from [ms]; speech output stops first. */
    fun play(ms: Long) {
        speech.stop()
        player.seekTo(ms)
    }

    /** Plays the recording from the start of a tapped transcript line. */
    fun playFromTap(segment: TranscriptSegment) = play(segment.startMs)

    fun stopSpeaking() = speech.stop()

    /** Stops the answer being streamed; what came so far is kept. */
    fun stopAnswer() {
        askJob?.cancel()
    }

    fun playBriefing(path: String) {
        viewModelScope.launch { MeetingViewModelPlayBriefing(this@MeetingViewModel, path).run() }
    }

    /** Shares 20 s before to 20 s after [atMs]. */
    fun createClip(meeting: Meeting, atMs: Long) =
        shareClip(Clip((atMs - 20_000).coerceAtLeast(0), clipEnd(meeting, atMs + 20_000)))

    /** Shares 30 s before to 10 s after a bookmark. */
    fun clipBookmark(meeting: Meeting, bookmark: Bookmark) =
        shareClip(Clip((bookmark.atMs - 30_000).coerceAtLeast(0), clipEnd(meeting, bookmark.atMs + 10_000)))

    private fun clipEnd(meeting: Meeting, toMs: Long) =
        if (meeting.durationMs > 0) toMs.coerceAtMost(meeting.durationMs) else toMs

    fun generateInsights() = launchTask(Busy.INSIGHTS) { GenerateGapsSteps(this).generateInsights() }

    fun generateGaps() = launchTask(Busy.INSIGHTS) { GenerateGapsSteps(this).generateGaps() }

    /** Transcribes the chunks that failed, then analyses the meeting again. */
    fun retryPending() = launchTask(Busy.RETRY) { GenerateGapsSteps(this).retryPendingChunksThenAnalyze() }

    /** Runs the meeting's analysis again after it failed. */
    fun retryAnalysis() = launchTask(Busy.INSIGHTS) { GenerateGapsSteps(this).analyzeMeeting() }

    suspend fun detectSpeakers() = GenerateGapsSteps(this).redetectSpeakers()

    suspend fun guessSpeakerNames() = GenerateGapsSteps(this).suggestSpeakerNames()

    /** Merges speaker [fromId] into [intoId], with an Undo. */
    fun mergeSpeaker(fromId: String, intoId: String) {
        viewModelScope.launch { MeetingViewModelMergeSpeaker(this@MeetingViewModel, fromId, intoId).run() }
    }

    fun renameSpeaker(speakerId: String, name: String) {
        viewModelScope.launch { MeetingViewModelRenameSpeaker(this@MeetingViewModel, speakerId, name).run() }
    }

    /** Puts back the meeting as it was before a speaker merge. */
    suspend fun applySpeakerMerge(before: Meeting) = MeetingViewModelMergeSpeakerUpdate(this, before).run()

    fun renameMeeting(title: String) {
        viewModelScope.launch { MeetingViewModelRenameMeeting(this@MeetingViewModel, title).run() }
    }

    /** Replaces the text of one transcript line. */
    fun editSegment(segmentId: String, text: String) {
        // Text is trimmed; an unmatched id leaves every segment unchanged.
        viewModelScope.launch {
            repo.update(meetingId) { old ->
                old.copy(segments = old.segments.map { s -> if (s.id == segmentId) s.copy(text = text.trim()) else s })
            }
        }
    }

    /** Undoes the pending deletion of this meeting's recording. */
    fun performUndelete(title: String) =
        container.deletions.undo(Deletions.Pending(meetingId, Deletions.Kind.RECORDING, title))

    /** Renders the audio briefing; [fresh] writes a new script first. */
    suspend fun regenerate(fresh: Boolean = false) =
        if (fresh) GenerateGapsSteps(this).renderBriefingAudioFromScript() else GenerateGapsSteps(this).renderBriefingAudio()

    fun setActionItemDone(item: ActionItem, done: Boolean) = setActionDone(item.id, done)

    companion object
}
