package com.syvilin.core.search

import com.syvilin.core.model.MeetingStatus
import com.syvilin.core.store.MeetingRepository
import com.syvilin.core.store.MeetingStore
import java.util.concurrent.CancellationException
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/**
 * Keeps the [TranscriptIndex] in step with the meetings on disk, on its own:
 * watches the meeting stream and indexes a meeting a moment after its
 * transcript saves, and catches up anything new or changed on
 * [start]/[refresh]. A meeting already indexed at its current version with
 * the current embedder is skipped.
 */
class SearchIndexer(
    private val repo: MeetingRepository,
    private val index: TranscriptIndex,
    private val scope: CoroutineScope,
    private val log: (String) -> Unit,
) {
    // Serializes index writes: a reconcile and a debounced live edit can't
    // index at the same time.
    private val writes = Mutex()

    // idle a moment before indexing, so a burst of writes embeds once;
    // a RECORDING meeting waits much longer
    private val delayMs = 2_000L
    private val recordingDelayMs = 60_000L
    // one pending job per meeting, so bursts collapse
    private val pending = ConcurrentHashMap<String, Job>()

    /**
     * Bring the index in line with the meetings on disk: drop what's gone,
     * index what's new or edited, leave the rest. Live transcript edits are
     * handled by [start]'s watcher; this also notices an embedding-model
     * change.
     */
    suspend fun reconcile() {
        val state = index.db.query(
            "SELECT meeting_id, version, embedded_with FROM indexed",
            emptyList(),
        ) { it.string(0)!! to TranscriptIndex.State(it.long(1)!!, it.string(2)) }.toMap()
        val currentModel = index.embedder()?.id
        var indexed = 0
        val meetings = repo.all()
        // remove ids no longer on disk
        for (id in state.keys - meetings.map { it.id }.toSet()) {
            write { index.remove(id) }
        }
        // an on-disk meeting without a transcript isn't indexable; drop a
        // stale entry if it once had one
        for (m in meetings) {
            val st = state[m.id]
            if (!m.hasTranscript) {
                if (st != null) write { index.remove(m.id) }
                continue
            }
            // re-index when not indexed, changed (version bump), or
            // embedded with another model
            if (st?.version == m.stats.version && st.embeddedWith == currentModel) continue
            // Skipped meetings aren't counted in the log total.
            val full = repo.peek(m.id) ?: continue
            write { index.reindex(full) }
            indexed++
        }
        if (indexed > 0) log("Search index: indexed $indexed meeting(s)")
    }

    // Index/remove writes share one slot so they never run concurrently.
    private suspend fun <T> write(block: () -> T): T = writes.withLock { block() }

    fun start() {
        scope.launch {
            // Wait until the repository reports loaded before watching or catching up.
            repo.loaded.first { it }
            // Start collecting changes before catching up, so edits made during the catch-up still
            // get a debounced job.
            launch {
                repo.changes.collect(::onChange)
            }
            // Rethrow cancellation so the scope can stop this work. Other failures are only
            // logged.
            try { reconcile() }
            catch (e: CancellationException) { throw e }
            catch (e: Exception) { log("Search index: catching up failed: ${e.message}") }
        }
    }

    private fun onChange(change: MeetingStore.Change) {
        when (change) {
            is MeetingStore.Change.Deleted -> {
                // Cancel any pending debounced job first, so it can't re-add the meeting after its
                // entry is removed.
                pending.remove(change.id)?.cancel()
                scope.launch(Dispatchers.IO) { write { index.remove(change.id) } }
            }
            is MeetingStore.Change.Transcript -> {
                // coalesce: skip while a job is already pending for this meeting
                if (pending[change.id]?.isActive == true) return
                val job = scope.launch(Dispatchers.IO) {
                    // The delay is picked when the job starts. A meeting still RECORDING waits 60
                    // s instead of 2 s.
                    val delay = if (repo.store.items.value[change.id]?.status ==
                        MeetingStatus.RECORDING) recordingDelayMs else delayMs
                    delay(delay)
                    // Leave the pending map before writing, so a transcript change that arrives
                    // during this write starts a new job instead of being coalesced into this one.
                    pending.remove(change.id)
                    try {
                        // Peek and write under the write lock, so a delete's removal can't land
                        // between them. Null means the meeting is gone by now, so there is nothing
                        // to write.
                        write {
                            val m = repo.peek(change.id) ?: return@write
                            if (m.hasTranscript) index.reindex(m) else index.remove(m.id)
                        }
                    } catch (e: CancellationException) {
                        throw e
                    } catch (e: Exception) {
                        // a failure shouldn't kill the observer; the next
                        // catch-up retries
                        log("Search index: couldn't index ${change.id}: ${e.message}")
                    }
                }
                pending[change.id] = job
            }
            // Only the metadata changed; the indexed lines stay as they are.
            is MeetingStore.Change.Document -> {}
        }
    }

    /** Runs [reconcile] in [scope], logging a failure instead of throwing. */
    fun refresh() {
        scope.launch {
            try { reconcile() }
            catch (e: CancellationException) { throw e }
            catch (e: Exception) { log("Search index: catching up failed: ${e.message}") }
        }
    }
}

/** The name the app container builds the indexer under. */
typealias MeetingIndexer = SearchIndexer
