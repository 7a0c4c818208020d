package com.syvilin.core.store

import com.syvilin.core.model.Meeting
import com.syvilin.core.model.TranscriptSegment
import com.syvilin.core.model.TranscriptStats
import com.syvilin.core.util.Clock
import java.io.File
import java.util.Collections
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext

/**
 * Persistence for meetings, with the transcript stored out-of-line.
 *
 * Every meeting keeps its *metadata* in `<id>.json` in [dir], and its *segments* in
 * `<id>.json` in [transcriptDir].
 *
 * There are two windows, deliberately separate:
 *  - [items] holds **every meeting's metadata**, but with an *empty* `segments` list;
 *    consumers see whether a meeting has a transcript through [Meeting.stats].
 *  - [cache] holds the **full documents** (metadata + segments) of at most [cacheSize]
 *    meetings, LRU, except those that are pinned. Everything that needs segments --
 *    [get], [update] -- goes through here and loads on first use.
 *
 * A meeting file that fails to read costs one meeting, not the whole library.
 *
 * Writes are atomic. Mutations serialize on [mutex] and do their disk I/O on
 * `Dispatchers.IO`; listing is in-memory once [load] has run.
 */
class MeetingStore(
    /** Meeting metadata files (`<id>.json`). */
    private val dir: File,
    /** Transcript files (`<id>.json`). */
    private val transcriptDir: File,
    private val clock: Clock,
) {
    /** Applied to every meeting right before its metadata is written. */
    private val persisted: (Meeting) -> Meeting = MeetingRepository.PERSISTED
    private val mutex = Mutex()
    internal val _items = MutableStateFlow<Map<String, Meeting>>(emptyMap())
    private val _loaded = MutableStateFlow(false)
    /**
     * Because overflow drops the oldest event, tryEmit never fails here: a full buffer of 256
     * loses the oldest undelivered events rather than the new one.
     */
    private val _changes = MutableSharedFlow<Change>(
        extraBufferCapacity = 256,
        onBufferOverflow = BufferOverflow.DROP_OLDEST,
    )

    /** Which aspect of a meeting changed. */
    sealed interface Change {
        val id: String

        /** The metadata file. */
        data class Document(override val id: String) : Change

        /** The segments file. */
        data class Transcript(override val id: String) : Change

        data class Deleted(override val id: String) : Change
    }

    /** All meetings, **without** their segments. */
    val items: StateFlow<Map<String, Meeting>> = _items.asStateFlow()

    /** True once [load] has finished. */
    val loaded: StateFlow<Boolean> = _loaded.asStateFlow()

    /** Per-aspect change events. */
    val changes: SharedFlow<Change> = _changes.asSharedFlow()

    /** LRU cache of full documents. Guarded by [cacheLock]. */
    internal val cache = LinkedHashMap<String, Meeting>(16, 0.75f, true)
    internal val cacheLock = Any()
    private val cacheSize = 4

    /** Ids that [trim] must not evict. */
    private val pins = HashMap<String, Any>()

    /** Full documents mirroring the cache. Published under [cacheLock]. */
    private val _full = MutableStateFlow<Map<String, Meeting>>(emptyMap())

    /**
     * Reads everything off disk. Metadata for every meeting becomes [items]; transcripts
     * are NOT loaded here -- they arrive through [get] on demand.
     */
    suspend fun load() {
        mutex.withLock { loadLocked() }
    }

    /** Post-lock body of [load]. MUST only run while holding [mutex]; it assigns [_items]. */
    private suspend fun loadLocked() {
        // Repeated calls are no-ops, so every mutation can call this cheaply.
        if (_loaded.value) return
        val meetings = withContext(Dispatchers.IO) {
            val files = dir.listFiles { file -> file.isFile && file.name.endsWith(".json") }.orEmpty()
            // Files that fail to decode become null and are filtered out. At most 4 are read at
            // once, and each read may also rewrite files during migration.
            files.map { file ->
                async(LOAD_DISPATCHER) { runCatching { readMeeting(file) }.getOrNull() }
            }.awaitAll().filterNotNull()
        }
        synchronized(cacheLock) {
            _items.value = meetings.associateBy { it.id }
        }
        // This is set after _items, so anyone who sees loaded as true also sees the full map.
        _loaded.value = true
    }

    suspend fun put(meeting: Meeting) {
        mutex.withLock {
            // This loads first so that remember extends the full library. Otherwise a later load
            // would replace _items from disk.
            loadLocked()
            // Keep persisted `stats` a pure function of `segments`.
            val stamped = meeting.copy(stats = TranscriptStats.of(meeting.segments, clock.now()))
            // The transcript is written before the metadata. A meeting becomes listable on the
            // next load only once its segments are on disk. An empty segment list still writes a
            // transcript file.
            withContext(Dispatchers.IO) {
                writeTranscript(stamped.id, stamped.segments)
                writeMeta(stamped)
            }
            remember(stamped)
            _changes.tryEmit(Change.Document(stamped.id))
            if (stamped.segments.isNotEmpty()) _changes.tryEmit(Change.Transcript(stamped.id))
        }
    }

    /**
     * Adds [meeting] unless that id is already present; returns whether it was added.
     * One mutex-held check-and-write, so it can never race a concurrent [put].
     */
    suspend fun putIfAbsent(meeting: Meeting): Boolean = mutex.withLock {
        loadLocked()
        // Because the check runs under the mutex after loading, it covers meetings that exist only
        // on disk.
        if (meeting.id in _items.value) return@withLock false
        val stamped = meeting.copy(stats = TranscriptStats.of(meeting.segments, clock.now()))
        withContext(Dispatchers.IO) {
            writeTranscript(stamped.id, stamped.segments)
            writeMeta(stamped)
        }
        remember(stamped)
        _changes.tryEmit(Change.Document(stamped.id))
        if (stamped.segments.isNotEmpty()) _changes.tryEmit(Change.Transcript(stamped.id))
        true
    }

    /** The meeting with its full transcript, or null. Reads the transcript from disk the first time. */
    fun get(id: String): Meeting? = synchronized(cacheLock) {
        // The indexed read also refreshes this id's place in the access order.
        cache[id]?.let { return it }
        val meta = _items.value[id] ?: return null
        // A missing or unreadable transcript file yields an empty segment list, not null.
        val full = meta.copy(segments = readTranscript(id))
        cache[id] = full
        trim()
        publish()
        full
    }

    /**
     * The full document of one meeting, pinned in the cache while collected; null once it is gone.
     */
    fun observe(id: String): Flow<Meeting?> = flow {
        synchronized(cacheLock) { pins[id] = ((pins[id] as? Int) ?: 0) + 1 }
        try {
            emitAll(combine(_items, _full) { items, full -> if (id in items) full[id] ?: get(id) else null }.distinctUntilChanged())
        } finally {
            synchronized(cacheLock) { if ((pins[id] as Int) > 1) pins[id] = (pins[id] as Int) - 1 else pins.remove(id) }
        }
    }

    /**
     * Read-modify-write a single meeting within the mutex. Returns the updated meeting, or
     * null if it no longer exists. Mutation paths must go through this, never `get`+`put`.
     */
    suspend fun update(id: String, transform: (Meeting) -> Meeting): Meeting? =
        mutex.withLock {
            loadLocked()
            // get may read the transcript file, so it runs on IO. It also counts as a read for the
            // LRU order.
            val current = withContext(Dispatchers.IO) { get(id) } ?: return@withLock null
            val updated = transform(current)
            // A no-op transform writes nothing and emits no event.
            if (updated == current) return@withLock current
            // Only recompute stats when the transcript changed, and keep the version
            // monotonic even if the clock runs backwards.
            val transcriptChanged = updated.segments != current.segments
            val stats = if (transcriptChanged) {
                // The version never goes backwards: with version 100 and clock.now() 90, the new
                // version is 101.
                TranscriptStats.of(updated.segments, maxOf(clock.now(), current.stats.version + 1))
            } else {
                current.stats
            }
            val stamped = updated.copy(stats = stats, updatedAt = clock.now())
            val metaChanged = lightOf(stamped) != lightOf(current)
            withContext(Dispatchers.IO) {
                // Skip the meeting file when only the transcript changed.
                if (transcriptChanged) writeTranscript(id, stamped.segments)
                // The metadata file is rewritten only when the metadata-only copy differs. Stats
                // are part of it, so new stats also rewrite it.
                if (metaChanged) writeMeta(stamped)
            }
            remember(stamped)
            // Each rewritten file is announced here.
            if (metaChanged) _changes.tryEmit(Change.Document(id))
            if (transcriptChanged) _changes.tryEmit(Change.Transcript(id))
            stamped
        }

    /** Removes the meeting; returns whether the deletion event was emitted. */
    suspend fun delete(id: String): Boolean = mutex.withLock {
        loadLocked()
        withContext(Dispatchers.IO) {
            // Missing files are ignored. An unknown id still reaches the event below.
            File(dir, "${safe(id)}.json").delete()
            transcriptFile(id).delete()
        }
        synchronized(cacheLock) {
            cache.remove(id)
            _items.value = _items.value - id
            publish()
        }
        // The result comes from tryEmit, which cannot fail with DROP_OLDEST, so this returns true.
        _changes.tryEmit(Change.Deleted(id))
    }

    // ---------------------------------------------------------------------------------
    // Internal bookkeeping
    // ---------------------------------------------------------------------------------

    /**
     * Takes ownership of [meeting] (with its segments), caches it, and mirrors a
     * metadata-only copy into [items].
     */
    private fun remember(meeting: Meeting) = synchronized(cacheLock) {
        cache[meeting.id] = meeting
        // Build the new map WITHOUT mutating [items]' live value: an in-place write would
        // briefly expose a torn map to a concurrent reader.
        val prev = _items.value
        val light = lightOf(meeting)
        // A LinkedHashMap keeps the existing order without re-sorting the library.
        _items.value = if (prev.isEmpty()) {
            // The singleton map is read-only. The next call copies it into a LinkedHashMap before
            // adding.
            Collections.singletonMap(meeting.id, light)
        } else {
            LinkedHashMap(prev).also { it[meeting.id] = light }
        }
        trim()
        publish()
    }

    /** Re-publishes [cache] into [_full]. Caller holds [cacheLock]. */
    private fun publish() {
        // This publishes a copy, so later cache writes never reach the published snapshot.
        _full.value = HashMap(cache)
    }

    /** Drops unpinned documents down to [cacheSize], oldest-read first. Caller holds [cacheLock]. */
    private fun trim() {
        if (cache.size <= cacheSize) return
        // Access order puts the least recently read ids first. For example, 6 cached and cacheSize
        // 4 evicts the 2 oldest unpinned ids. If too few are unpinned, the cache stays above
        // cacheSize.
        cache.keys.filterNot { it in pins }.take(cache.size - cacheSize).forEach { cache.remove(it) }
    }

    /**
     * Reads one metadata file. A transcript still inline in it moves out to its own file,
     * and the metadata file is rewritten without it.
     */
    private fun readMeeting(file: File): Meeting {
        val meeting = StoreJson.decodeFromString(Meeting.serializer(), file.readText())
        // Files with no inline segments are returned unchanged, with no write.
        if (meeting.segments.isEmpty()) return meeting
        val migrated = meeting.copy(
            segments = emptyList(),
            stats = TranscriptStats.of(meeting.segments, meeting.updatedAt),
        )
        // The transcript is written before the metadata is stripped. If the write stops between
        // the two, the next load finds the inline segments again and repeats the migration.
        writeTranscript(meeting.id, meeting.segments)
        writeAtomically(file, StoreJson.encodeToString(Meeting.serializer(), persisted(migrated)))
        return migrated
    }

    /** Writes the metadata file of [meeting], without its segments. */
    private fun writeMeta(meeting: Meeting) {
        val file = File(dir, "${safe(meeting.id)}.json")
        writeAtomically(file, StoreJson.encodeToString(Meeting.serializer(), persisted(lightOf(meeting))))
    }

    /** A metadata-only copy for [items], with no segment list in memory. */
    private fun lightOf(meeting: Meeting): Meeting = if (meeting.segments.isEmpty()) {
        meeting
    } else {
        meeting.copy(segments = emptyList())
    }

    private fun transcriptFile(meetingId: String) =
        File(transcriptDir, "${safe(meetingId)}.json")

    private fun writeTranscript(meetingId: String, segments: List<TranscriptSegment>) =
        writeAtomically(
            transcriptFile(meetingId),
            StoreJson.encodeToString(TranscriptFile.serializer(), TranscriptFile(segments)),
        )

    internal fun readTranscript(meetingId: String): List<TranscriptSegment> {
        val file = transcriptFile(meetingId)
        // A meeting that never had segments written reads as an empty transcript.
        if (!file.exists()) return emptyList()
        return runCatching {
            StoreJson.decodeFromString(TranscriptFile.serializer(), file.readText()).segments
        }.getOrDefault(emptyList()) // a corrupt segments file must not take the meeting
    }

    companion object {
        /** Bounds concurrent meeting-file reads during load. */
        private val LOAD_DISPATCHER: CoroutineDispatcher = Dispatchers.IO.limitedParallelism(4)

        /** `[A-Za-z0-9_-]` only, so an id can never turn into a path separator. */
        private fun safe(meetingId: String): String =
            meetingId.replace(Regex("[^A-Za-z0-9_-]"), "_")
    }
}
