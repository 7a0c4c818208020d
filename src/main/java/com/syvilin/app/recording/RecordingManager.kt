package com.syvilin.app.recording

import android.content.Context
import android.content.Intent
import android.os.Build
import com.syvilin.app.diagnostics.AppLog
import com.syvilin.core.model.AudioChunk
import com.syvilin.core.model.Interruption
import com.syvilin.core.model.MeetingStatus
import com.syvilin.core.pipeline.MeetingPipeline
import com.syvilin.core.store.MeetingRepository
import java.io.File
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicInteger
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/**
 * Bridges the recording foreground service, the audio engine, and the pipeline.
 *
 * Lifecycle invariants:
 *  - At most one meeting is ever captured at a time. A recording already in
 *    progress is never silently replaced: [start] refuses while a meeting is
 *    capturing, and a fast start-then-stop is handled by [stop] joining behind
 *    an in-flight [start].
 */
class RecordingManager(
    private val context: Context,
    private val meetings: MeetingRepository,
    private val pipeline: MeetingPipeline,
    private val settings: SettingsStore,
    private val scope: CoroutineScope,
    private val onStart: (meetingId: String) -> Unit,
) {
    private val _state = MutableStateFlow<RecordingState>(RecordingState.Idle)
    val state: StateFlow<RecordingState> = _state.asStateFlow()

    // Guards the capture session. [start] and [stop] both take this lock, so a
    // stop issued while start is still setting up waits for it instead of
    // racing it.
    private val lock = Mutex()

    // Set by a stop that arrives before capture begins; whichever side clears it performs the stop.
    private val stopRequested = AtomicBoolean(false)

    // Set between reserving a meeting id in start() and the engine being
    // created, so a concurrent start() cannot slip through the state==Idle
    // check during suspension points.
    var pendingMeetingId: String? = null
        private set

    private var engine: AudioCaptureEngine? = null
    private var audioFile: File? = null
    private var chunks: Channel<AudioChunk>? = null
    private var consumer: Job? = null

    /** Number of chunks queued for transcription (for the pending indicator). */
    private var queued = AtomicInteger(0)

    /** Whether [meetingId] is the meeting currently being captured (during pending start or active recording). */
    fun isCapturing(meetingId: String): Boolean {
        if (pendingMeetingId == meetingId) return true
        val s = _state.value
        return s is RecordingState.Recording && s.meetingId == meetingId
    }

    /** Meeting ids still transcribing after a stop. */
    private val finishing = ArrayList<String>()

    suspend fun start(title: String?): String = lock.withLock {
        // Throws IllegalStateException while a start is pending or a meeting is recording.
        check(_state.value !is RecordingState.Recording && pendingMeetingId == null) {
            "A meeting is already being recorded"
        }
        stopRequested.set(false)
        val meeting = meetings.create(title, MeetingStatus.RECORDING)
        pendingMeetingId = meeting.id
        AppLog.i("Recording", "Recording ${meeting.id}: starting")
        // onStart runs before the service is asked to start. The service later calls beginCapture.
        onStart(meeting.id)
        context.startForegroundService(
            Intent(context, RecordingService::class.java)
                .setAction("com.syvilin.app.START")
        )
        meeting.id
    }

    /** Called by the service once the foreground notification is up. */
    fun beginCapture(): Boolean {
        val meetingId = pendingMeetingId ?: return false
        val channel = Channel<AudioChunk>(Channel.UNLIMITED)
        val chunkCount = AtomicInteger(0)
        // The full WAV and its chunks live in the meeting's audio folder, where recovery and
        // deletion look for them.
        val file = File(meetings.audioDir(meetingId), "$meetingId.wav")
        val current = settings()
        val captureEngine = AudioCaptureEngine(
            context,
            file,
            File(meetings.audioDir(meetingId), "chunks"),
            current.chunkSeconds * 1000L,
            object : AudioCaptureEngine.Listener {
                override fun onChunkReady(chunk: AudioChunk) {
                    chunkCount.incrementAndGet()
                    // The channel is unlimited, so trySend never suspends the audio callback while
                    // the channel is open.
                    channel.trySend(chunk)
                }

                override fun onGap(gap: Interruption) {
                    scope.launch {
                        meetings.update(meetingId) { it.copy(interruptions = it.interruptions + gap) }
                    }
                }

                override fun onError(error: Throwable) {
                    scope.launch {
                        meetings.update(meetingId) {
                            it.copy(status = MeetingStatus.ERROR, lastError = error.message)
                        }
                        // The meeting is marked FAILED first. stop() then runs the usual teardown
                        // and processing.
                        stop()
                    }
                }
            },
            current.audioCleanup,
            current.microphone,
        )
        try {
            captureEngine.start()
        } catch (e: Exception) {
            // Clearing the pending id lets start() be called again after a failed engine start.
            // The state never becomes Recording.
            pendingMeetingId = null
            scope.launch {
                meetings.update(meetingId) { it.copy(status = MeetingStatus.ERROR, lastError = e.message) }
            }
            return false
        }
        // The pending id is cleared only after the engine runs, so start() stays blocked
        // throughout setup.
        pendingMeetingId = null
        engine = captureEngine
        audioFile = file
        chunks = channel
        // Each session gets its own counter, so a stopped meeting's Stopped record keeps counting
        // down while a new session counts separately.
        queued = chunkCount
        // Transcribes chunks off the audio path and keeps the pending counter accurate.
        consumer = scope.launch {
            for (chunk in channel) {
                pipeline.transcribeChunk(meetingId, chunk, true)
                chunkCount.decrementAndGet()
                // Only the active recording of this meeting is updated. After stop, the Finishing
                // state is not overwritten.
                _state.update {
                    if (it is RecordingState.Recording && it.meetingId == meetingId) {
                        it.copy(queued = chunkCount.get())
                    } else it
                }
            }
        }
        _state.value = RecordingState.Recording(meetingId, elapsedMs = 0, queued = 0)
        // Mirrors the engine's time, level, microphone and silencing into the state until this
        // engine is stopped.
        scope.launch {
            while (engine === captureEngine) {
                _state.update {
                    if (it is RecordingState.Recording && it.meetingId == meetingId) it.copy(
                        elapsedMs = captureEngine.capturedMs,
                        level = captureEngine.level,
                        micNote = captureEngine.micNote,
                        interruption = if (captureEngine.clientSilenced) "another app" else null,
                    ) else it
                }
                delay(200)
            }
        }
        if (stopRequested.compareAndSet(true, false)) stop()
        return true
    }

    fun setPaused(paused: Boolean) {
        engine?.paused = paused
        // The paused flag is mirrored only while recording. Other states stay unchanged.
        _state.update { if (it is RecordingState.Recording) it.copy(paused = paused) else it }
    }

    /** Drops a time-aligned bookmark against the recording (no-op otherwise). */
    suspend fun bookmark(label: String = "") =
        if (_state.value is RecordingState.Recording) {
            val s = _state.value as RecordingState.Recording
            if (s.meetingId.isNotEmpty()) meetings.addBookmark(s.meetingId, s.elapsedMs, label) else null
        } else null

    /** Stops capture, persists the WAV, and runs the transcription pipeline. */
    fun stop() {
        scope.launch {
            stopAndProcess()
        }
    }

    private suspend fun stopAndProcess() {
        val stopped = lock.withLock {
            // When nothing is recording, the request is kept for a capture about to begin.
            val recording = _state.value as? RecordingState.Recording ?: run {
                stopRequested.set(true)
                (_state.value as? RecordingState.Recording)?.takeIf { stopRequested.compareAndSet(true, false) }
            } ?: return@withLock null
            _state.value = RecordingState.Finishing(recording.meetingId)
            // finishing is also changed in the finally block outside the mutex, so every access
            // synchronises on the list.
            synchronized(finishing) {
                finishing.add(recording.meetingId)
            }
            val captureEngine = engine
            engine = null
            // Teardown runs on IO because joining the capture thread blocks for up to 10 s.
            val durationMs = withContext(Dispatchers.IO) {
                if (captureEngine != null) {
                    captureEngine.running = false
                    // Waits at most 10 000 ms. Teardown continues even if the thread has not
                    // ended.
                    captureEngine.thread?.join(10000L)
                    captureEngine.thread = null
                    for (effect in captureEngine.effects) {
                        runCatching { effect.release() }
                    }
                    captureEngine.effects.clear()
                    val record = captureEngine.record
                    if (record != null) {
                        // stop() can throw if the recorder never started. release() must still
                        // run.
                        runCatching { record.stop() }
                        record.release()
                    }
                    captureEngine.record = null
                    val callback = captureEngine.recordingCallback
                    if (callback != null) {
                        runCatching { captureEngine.audioManager?.unregisterAudioRecordingCallback(callback) }
                    }
                    captureEngine.recordingCallback = null
                    if (captureEngine.bluetoothRouted) {
                        val audioManager = captureEngine.audioManager
                        if (audioManager != null) {
                            runCatching {
                                // API 31+ routes through the communication device. Older releases
                                // use the SCO calls.
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                                    audioManager.clearCommunicationDevice()
                                } else {
                                    audioManager.isBluetoothScoOn = false
                                    audioManager.stopBluetoothSco()
                                }
                            }
                            captureEngine.bluetoothRouted = false
                        }
                    }
                    captureEngine.capturedMs
                } else {
                    // Without an engine, the last elapsed time shown in the state is used as the
                    // duration.
                    recording.elapsedMs
                }
            }
            // A missing or zero-length WAV is passed on as null, so finishRecording never receives
            // an empty file.
            val usableFile = audioFile?.takeIf { it.exists() && it.length() > 0L }
            audioFile = null
            // Integer division: 125 999 ms logs as 125s, and 2 047 bytes logs as 1 KB.
            AppLog.i("Recording", "Recording ${recording.meetingId}: stopped after ${durationMs / 1000}s, recording file ${usableFile?.let { "${it.length() / 1024} KB" } ?: "missing"}, ${queued.get()} part(s) still to transcribe")
            // Detach the capture pipeline so the next recording can begin while
            // this meeting's queued chunks drain.
            Stopped(recording.meetingId, durationMs, usableFile, chunks, consumer, queued).also {
                // The channel and consumer now belong to the Stopped record. Clearing them here
                // lets beginCapture install fresh ones without closing this meeting's queue.
                chunks = null
                consumer = null
            }
        } ?: return

        try {
            meetings.update(stopped.meetingId) { it.copy(updatedAt = System.currentTimeMillis()) }
            // Read before closing the channel, while chunks may still be queued.
            val pending = stopped.queued.get()
            if (pending > 0) {
                val detail = "Transcribing the last $pending part(s) of the meeting"
                pipeline.log(detail)
                pipeline.repo.update(stopped.meetingId) { it.copy(processingStep = detail) }
            }
            // Closing the channel lets the consumer finish everything queued and then end.
            stopped.chunks?.close()
            // Wait for every queued chunk to be transcribed before finalising, so finishRecording
            // sees the complete transcript.
            stopped.consumer?.join()
            pipeline.finishRecording(stopped.meetingId, stopped.file, stopped.durationMs)
        } finally {
            // Surface the next meeting still finishing, else release recording.
            synchronized(finishing) {
                finishing.remove(stopped.meetingId)
                // Reset the state only if it still shows this meeting finishing. If a new
                // recording has started since, it is left untouched.
                if (_state.value == RecordingState.Finishing(stopped.meetingId)) {
                    // The most recently stopped meeting that is still draining is surfaced next.
                    // With none left, the manager returns to Idle.
                    _state.value = finishing.lastOrNull()?.let(RecordingState::Finishing)
                        ?: RecordingState.Idle
                }
            }
        }
    }

    private class Stopped(
        val meetingId: String,
        val durationMs: Long,
        val file: File?,
        val chunks: Channel<AudioChunk>?,
        val consumer: Job?,
        val queued: AtomicInteger,
    )

    companion object {
        val CHUNK_NAME = Regex("""chunk_(\d+)_(\d+)_(\d+)\.wav""")
    }

}
