package com.syvilin.app.data

import com.syvilin.app.storage.StorageManager
import com.syvilin.core.store.MeetingRepository
import com.syvilin.core.store.NoteRepository
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * App-wide undo-delete. Tapping delete hides the item and queues it for a few
 * seconds; [undo] takes it off the queue before anything is destroyed.
 * Destruction for every kind runs on the same timer.
 */
class Deletions(
    private val scope: CoroutineScope,
    private val meetings: MeetingRepository,
    private val notes: NoteRepository,
    private val storage: StorageManager,
) {
    enum class Kind { MEETING, NOTE, RECORDING }

    data class Pending(val id: String, val kind: Kind, val label: String) {
        /**
         * Kind is part of the key, so a meeting and a note sharing an id are queued and undone
         * separately.
         */
        val key: String get() = "$kind:$id"
    }

    private val _pending = MutableStateFlow<List<Pending>>(emptyList())
    val pending: StateFlow<List<Pending>> = _pending

    private val jobs = HashMap<String, Job>()

    /** Ids of pending meetings and notes; pending recordings are not included. */
    val hidden: Flow<Set<String>> = pending.map { list ->
        list.filter { it.kind != Kind.RECORDING }.map { it.id }.toSet()
    }

    fun delete(id: String, kind: Kind, label: String) {
        val p = Pending(id, kind, label)
        synchronized(jobs) {
            // Deleting the same item again cancels its earlier timer and restarts the full window.
            // The old entry is dropped so the list holds each key once, with the newest last.
            jobs.remove(p.key)?.cancel()
            _pending.update { list -> list.filterNot { it.key == p.key } + p }
            jobs[p.key] = scope.launch {
                delay(UNDO_WINDOW_MS)
                // Past the undo window: actually gone.
                when (kind) {
                    Kind.MEETING -> meetings.delete(id)
                    Kind.NOTE -> notes.delete(id)
                    Kind.RECORDING -> storage.deleteRecording(id)
                }
                // This takes the same lock as delete and undo, so the job map and the list change
                // together.
                synchronized(jobs) {
                    jobs.remove(p.key)
                    _pending.update { list -> list.filterNot { it.key == p.key } }
                }
            }
        }
    }

    fun undo(p: Pending) {
        // Undo of an entry that is no longer pending changes nothing.
        synchronized(jobs) {
            jobs.remove(p.key)?.cancel()
            _pending.update { list -> list.filterNot { it.key == p.key } }
        }
    }

    private companion object {
        const val UNDO_WINDOW_MS = 6_000L
    }
}
