package com.syvilin.app.storage

import android.content.Context
import com.syvilin.app.diagnostics.AppLog
import com.syvilin.app.processing.MeetingJobs
import com.syvilin.core.ai.AppSettings
import com.syvilin.core.model.Meeting
import com.syvilin.core.model.MeetingStatus
import com.syvilin.core.store.MeetingRepository
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext

/**
 * Where the space goes, and the keep-for-N-days rule.
 *
 * A recording is due for deletion once its meeting is ready, has no pending
 * chunks, has a transcript, is older than the retention period and has no job
 * running for it.
 */
class StorageManager(
    private val context: Context,
    private val meetings: MeetingRepository,
    private val settings: () -> AppSettings,
    private val jobs: MeetingJobs,
) {
    private val lock = Mutex()

    private val _changed = MutableSharedFlow<Unit>(extraBufferCapacity = 1)

    /** Emits after recordings or temporary files were deleted, so work waiting for space can go on. */
    val changed: SharedFlow<Unit> = _changed

    /** Deletes the recordings that are due and returns how many and the bytes freed. */
    suspend fun applyRetention(): Pair<Int, Long> {
        // Holding the lock for the whole pass keeps a single deleteRecording from interleaving
        // with this one.
        lock.withLock {
            // Reloading first makes the filter see the current stored state, not a stale copy.
            meetings.load()
            val eligible = due(settings().keepRecordingsDays)
            val freed = eligible.sumOf { meetings.deleteRecording(it.id) }
            if (eligible.isNotEmpty()) {
                AppLog.i("SyviLin", "Deleted ${eligible.size} old recording(s), ${formatBytes(freed)}")
                _changed.tryEmit(Unit)
            }
            return eligible.size to freed
        }
    }

    /** Deletes one meeting's recording under the lock and returns the bytes freed. */
    suspend fun deleteRecording(id: String): Long =
        lock.withLock { meetings.deleteRecording(id) }.also { _changed.tryEmit(Unit) }

    /** "Temporary files": empties the cache folder. */
    suspend fun clearTemp() = withContext(Dispatchers.IO) {
        context.cacheDir.listFiles()?.forEach { it.deleteRecursively() }
        _changed.tryEmit(Unit)
    }

    /** Meetings whose recordings are eligible for deletion under the given retention period. */
    fun due(keepRecordingsDays: Int): List<Meeting> {
        // Zero or a negative period means recordings are kept forever.
        if (keepRecordingsDays <= 0) return emptyList()
        val now = System.currentTimeMillis()
        // Days are multiplied as Long, so 30 days gives 2,592,000,000 ms, past the Int limit. A
        // job still active for a meeting keeps its recording.
        return meetings.all().filter { m ->
            m.audioPath != null &&
                m.status == MeetingStatus.READY &&
                m.pendingChunks.isEmpty() &&
                m.hasTranscript &&
                now - m.createdAt > keepRecordingsDays * 86_400_000L &&
                !jobs.active.value.contains(m.id)
        }
    }

    suspend fun stats(): Usage = withContext(Dispatchers.IO) {
        val r = context.filesDir
        val mEta = listOf("meetings", "transcripts", "notes").sumOf { size(File(r, it)) }
        val mJson = r.listFiles { f -> f.isFile && f.extension == "json" }
            ?.sumOf { it.length() } ?: 0L
        val search = context.getDatabasePath("search.db")
        // SQLite keeps data in side files too; a missing one reports length 0.
        val sWal = (listOf("", "-wal", "-shm", "-journal")).sumOf { File(search.path + it).length() }
        Usage(
            recordings = size(File(r, "audio")),
            meetings = mEta + mJson,
            models = size(File(r, "models")),
            searchIndex = sWal,
            cache = size(context.cacheDir),
        )
    }

    data class Usage(
        val recordings: Long,
        val meetings: Long,
        val models: Long,
        val searchIndex: Long,
        val cache: Long,
    )

    private companion object {
        /**
         * Recurses into folders; a missing path yields 0.
         */
        fun size(f: File): Long =
            if (f.isFile) f.length() else f.listFiles()?.sumOf { size(it) } ?: 0L
    }
}

/** What [StorageManager.stats] measures, as the settings screen holds it. */
typealias StorageStats = StorageManager.Usage

/** A byte count for people: "0 B", "512 KB", "1.5 MB", "2.3 GB" (units of 1024). */
fun formatBytes(bytes: Long): String {
    if (bytes < 1024) return "$bytes B"
    val units = listOf("KB", "MB", "GB", "TB")
    var value = bytes / 1024.0
    var unit = 0
    while (value >= 1024 && unit < units.size - 1) {
        value /= 1024
        unit++
    }
    return if (value < 10) String.format(java.util.Locale.ROOT, "%.1f %s", value, units[unit])
    else "${value.toLong()} ${units[unit]}"
}
