package com.syvilin.app.tasks

import android.content.Context
import androidx.work.Constraints
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.NetworkType
import androidx.work.PeriodicWorkRequestBuilder
import androidx.work.WorkManager
import com.syvilin.app.diagnostics.AppLog
import com.syvilin.app.export.MeetingExporter
import com.syvilin.core.ai.AppSettings
import com.syvilin.core.export.ExportException
import com.syvilin.core.store.MeetingRepository
import com.syvilin.core.tasks.TaskSync
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.FlowPreview
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.debounce
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.drop
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/**
 * Two-way sync of action items with the CalDAV tasks collection: items made or changed here are
 * PUT as VTODOs, and done, text and due changes made on the server are pulled back (see [TaskSync]).
 * On while "Add action items as tasks" and task sync are on and a CalDAV URL is set.
 */
class TaskSyncer(
    private val context: Context,
    private val meetings: MeetingRepository,
    private val exporter: MeetingExporter,
    private val settings: () -> AppSettings,
) {
    /** Done carries the finish time and how many items were pushed and pulled. */
    sealed interface Status {
        data object Idle : Status
        data object Working : Status
        data class Done(val at: Long, val pushed: Int, val pulled: Int) : Status
        data class Failed(val message: String) : Status
    }

    private val _status = MutableStateFlow<Status>(Status.Idle)
    val status: StateFlow<Status> = _status.asStateFlow()

    // A background run and "Sync now" can overlap; one at a time.
    private val mutex = Mutex()

    private fun enabled() = settings().export.let { it.caldavTaskSync && it.caldavTasks && it.caldavUrl.isNotBlank() }

    /** Syncs once action items have stopped changing for five seconds. */
    @OptIn(FlowPreview::class)
    fun start(scope: CoroutineScope) {
        scope.launch {
            meetings.meetings
                .map { all -> all.flatMap { m -> m.insights?.actionItems.orEmpty().map { "${m.id}/${it.id}" to it.updatedAt } } }
                .distinctUntilChanged()
                // Startup syncs on its own; only later edits trigger one here.
                .drop(1)
                .debounce(5000L)
                .collect { runCatching { sync() } }
        }
    }

    /** Keeps the hourly background sync ([TaskSyncWorker]) scheduled while sync is on, and cancels it otherwise. */
    fun applySettings() {
        val work = WorkManager.getInstance(context)
        if (!enabled()) {
            work.cancelUniqueWork(UNIQUE)
            return
        }
        work.enqueueUniquePeriodicWork(
            UNIQUE,
            ExistingPeriodicWorkPolicy.KEEP,
            PeriodicWorkRequestBuilder<TaskSyncWorker>(1, TimeUnit.HOURS)
                .setConstraints(Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build())
                .build(),
        )
    }

    /** Pushes what changed here and pulls what changed on the server; failures reach the caller. Returns the changes made. */
    suspend fun sync(): Int = run(all = false)

    /** Like [sync], but pushes every action item again. */
    suspend fun syncAll(): Int = run(all = true)

    /** Google sign-in: task sync only speaks CalDAV, so there is nothing to authorize with the code. */
    suspend fun authorize(authCode: String) {
        throw ExportException("Syncing with Google Tasks isn't supported. Use a CalDAV tasks calendar in Settings instead.")
    }

    /** Forgets the last result after signing out. */
    fun disconnect() {
        _status.value = Status.Idle
    }

    private suspend fun run(all: Boolean): Int = mutex.withLock {
        if (!enabled()) return 0
        _status.value = Status.Working
        try {
            val now = System.currentTimeMillis()
            val changes = TaskSync.sync(exporter.calDav(), meetings, all, now)
            _status.value = Status.Done(now, changes.count { it is TaskSync.Change.Push }, changes.count { it is TaskSync.Change.Pull })
            changes.size
        } catch (e: Exception) {
            AppLog.w("TaskSync", "Task sync failed", e)
            _status.value = Status.Failed(e.message ?: "Task sync failed")
            throw e
        }
    }

    companion object {
        private const val UNIQUE = "task-sync"
    }
}
