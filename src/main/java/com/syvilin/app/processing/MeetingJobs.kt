package com.syvilin.app.processing

import android.content.Context
import android.content.Intent
import com.syvilin.app.diagnostics.AppLog
import com.syvilin.core.ai.AiException
import java.io.File
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

/**
 * Tracks meetings with a running background step so only one runs per meeting
 * at a time while different meetings can run concurrently. The work is launched
 * on [scope], and the [ProcessingService] is started whenever work begins.
 *
 * One app-level step ([APP_ID], with its progress under [appStep]) — the full
 * backup — runs alongside the per-meeting jobs.
 */
class MeetingJobs(
    private val context: Context,
    private val scope: CoroutineScope,
) {
    /** Meetings with a background step in flight (plus [APP_ID] for app work). */
    private val _active = MutableStateFlow<Set<String>>(emptySet())
    val active: StateFlow<Set<String>> = _active

    /** The app-level background step's progress; both values are null when idle. */
    internal val _appStep = MutableStateFlow<Pair<String?, Int?>>(null to null)
    val appStep: StateFlow<Pair<String?, Int?>> = _appStep

    /**
     * Marks [meetingId] busy, runs [block] on [scope], then clears the marker.
     * Throws if that meeting already has a step running. The service is started
     * before the caller waits for the work to finish.
     */
    suspend fun run(
        meetingId: String,
        block: suspend () -> Any?,
    ) {
        // The check and the add share one lock, so two callers cannot both claim the same meeting.
        synchronized(this) {
            if (_active.value.contains(meetingId)) {
                throw AiException("This meeting is still being processed. Try again when it finishes.")
            }
            _active.value = _active.value + meetingId
        }
        // The block runs on [scope] rather than in the caller's coroutine. Cancelling the caller
        // only abandons the await.
        val job: Deferred<Any?> =
            scope.async {
                try {
                    block()
                } finally {
                    // The removal is in finally, so a failed or cancelled block still frees the
                    // meeting for the next run.
                    synchronized(this@MeetingJobs) { _active.value = _active.value - meetingId }
                }
            }
        // The work is already launched here. If the service fails to start, the work still runs
        // and is awaited.
        startService()
        // await rethrows any exception from [block].
        job.await()
    }

    /**
     * Marks the app-level background work busy, runs [block] on [scope], and
     * clears the marker and [appStep] afterwards. Used for work with no meeting
     * attached, such as the full backup. Throws if app work is already running.
     */
    suspend fun <T> runApp(block: suspend () -> T): T {
        synchronized(this) {
            if (_active.value.contains(APP_ID)) throw AiException("This is already running.")
            _active.value = _active.value + APP_ID
        }
        val job: Deferred<T> =
            scope.async {
                try {
                    block()
                } finally {
                    synchronized(this@MeetingJobs) { _active.value = _active.value - APP_ID }
                    // Progress is cleared even when [block] throws, so a failed backup leaves no
                    // stale step.
                    _appStep.value = null to null
                }
            }
        startService()
        return job.await()
    }

    /**
     * Meetings queued for processing, one id a line. Kept on disk so that work cut off by a stop of
     * the app is picked up again by [resume] at the next start.
     */
    private val queueFile = File(context.filesDir, "processing-queue.txt")

    /** How a queued meeting is processed; set by [resume]. */
    @Volatile
    private var runner: (suspend (String) -> Unit)? = null

    private fun queued(): Set<String> =
        synchronized(this) { if (queueFile.exists()) queueFile.readLines().filter { it.isNotBlank() }.toSet() else emptySet() }

    private fun writeQueue(change: (Set<String>) -> Set<String>) =
        synchronized(this) { queueFile.writeText(change(queued()).joinToString("\n")) }

    /** Queues [meetingId] for processing and starts it when a runner is set. */
    fun enqueue(meetingId: String) {
        writeQueue { it + meetingId }
        resumeQueue()
    }

    /** Sets how queued meetings are processed, then starts the queue. */
    fun resume(runner: suspend (String) -> Unit) {
        this.runner = runner
        resumeQueue()
    }

    /**
     * Starts every queued meeting that is not running yet. A meeting leaves the queue once its run
     * ends, failed or not; a failure is only logged.
     */
    fun resumeQueue() {
        val runner = runner ?: return
        for (id in queued() - _active.value) {
            scope.launch {
                try {
                    run(id) {
                        try {
                            runner(id)
                        } finally {
                            writeQueue { it - id }
                        }
                    }
                } catch (e: CancellationException) {
                    throw e
                } catch (e: Exception) {
                    AppLog.w("Processing of $id failed: ${e.message}")
                }
            }
        }
    }

    /**
     * Starts the [ProcessingService] as a foreground service. A failure to start
     * it (e.g. when a foreground service may not be started from the
     * background) is only logged.
     */
    private fun startService() {
        ProcessingService.jobs = this
        try {
            context.startForegroundService(Intent(context, ProcessingService::class.java))
        } catch (e: Exception) {
            AppLog.w("Could not start the processing service: ${e.message}")
        }
    }

    /**
     * [APP_ID] shares the [active] set with meeting ids. A meeting with this exact id would be
     * treated as the app work.
     */
    private companion object {
        /** Marker id for the app-level (non-meeting) background step. */
        const val APP_ID = "app:backup"
    }
}
