package com.syvilin.core.store

import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import kotlinx.serialization.KSerializer

/**
 * A mutex-protected, file-per-document (atomic `*.json`) JSON document store with
 * an in-memory immutable snapshot exposed as a [StateFlow] of `Map<id, T>`.
 *
 * Mutations touch only the affected document under the mutex and emit via
 * [MutableStateFlow.update]; every disk read/write runs on [Dispatchers.IO], and
 * the one-time load decodes multiple files in parallel. Every mutation first
 * awaits the one-time load via [loadLocked].
 */
class JsonDocumentStore<T : Any>(
    private val dir: File,
    private val serializer: KSerializer<T>,
    /** The canonical form persisted to disk for a given in-memory item. The
     *  default persists the item as-is. [update] only rewrites a file when this
     *  persisted form actually changed. */
    private val persisted: (T) -> T = { it },
    private val idOf: (T) -> String,
) {
    private val mutex = Mutex() // guards all mutation + the one-time load decision
    private val _items = MutableStateFlow<Map<String, T>>(emptyMap())
    private val _loaded = MutableStateFlow(false)
    val items: StateFlow<Map<String, T>> = _items.asStateFlow()

    private fun fileFor(id: String): File {
        // Every character outside A-Z, a-z, 0-9, '_' and '-' becomes '_', so the id "a.b" is
        // stored as "a_b.json".
        val safeName = id.replace(Regex("[^A-Za-z0-9_-]"), "_") + ".json"
        return File(dir, safeName)
    }

    /**
     * Idempotent, one-time load -- call before mutating or observing [items].
     * Serialised by the mutex, so at most one caller performs the load and every
     * caller returns only after it has completed.
     */
    suspend fun load() = mutex.withLock { loadLocked() }

    // Multi-file decode is bounded at 4 concurrent decodes.
    private companion object {
        private val LOAD_DISPATCHER = Dispatchers.IO.limitedParallelism(4)
    }

    private suspend fun loadLocked() {
        if (_loaded.value) return
        // Disk read + parallel decode off the calling thread; the flow
        // publish happens back under the mutex.
        val loaded = withContext(Dispatchers.IO) {
            dir.mkdirs()
            // listFiles returns null when the directory can't be listed, and that case loads as an
            // empty store.
            val entries = (dir.listFiles { f -> f.name.endsWith(".json") }?.toList() ?: emptyList())
            coroutineScope {
                entries
                    .map { f ->
                        async(LOAD_DISPATCHER) {
                            // A file that fails to read or decode becomes null and is dropped, so
                            // one bad file never aborts the load.
                            runCatching { StoreJson.decodeFromString(serializer, f.readText()) }.getOrNull()
                        }
                    }
                    .awaitAll()
                    .filterNotNull()
            }
        }
        val map = LinkedHashMap<String, T>()
        // Entries are keyed by idOf, not by file name; if two files yield the same id, the later
        // one in listing order wins.
        loaded.forEach { map[idOf(it)] = it }
        _items.value = map
        // Items are published before the flag is set, so once loaded reads true the map is already
        // filled.
        _loaded.value = true
    }

    /** Writes the persisted form of [item] to its own file. */
    private suspend fun write(item: T) {
        withContext(Dispatchers.IO) {
            writeAtomically(fileFor(idOf(item)), StoreJson.encodeToString(serializer, persisted(item)))
        }
    }

    /**
     * Atomically apply [transform] to the stored document with [id] and persist the
     * result, returning the new document (or `null` if absent). The transform runs
     * under the mutex against the latest stored copy.
     */
    suspend fun update(id: String, transform: (T) -> T): T? = mutex.withLock {
        loadLocked()
        val existing = _items.value[id] ?: return null
        val updated = transform(existing)
        // Compared with equals; an unchanged result skips both the disk write and the flow
        // emission.
        if (updated == existing) return updated // transform identity -> no write
        // Only rewrite the file when the persisted form changed; the in-memory
        // map still takes the new value.
        val canonical = persisted(updated)
        // Changes only in fields that persisted drops stay in memory but are not written, so a
        // reload does not see them.
        val changed = canonical != persisted(existing)
        if (changed) {
            // The write comes before the map update, so a failed write leaves the map unchanged.
            write(updated)
        }
        _items.update { it.toMutableMap().apply { put(id, updated) } }
        updated
    }

    /**
     * Persist/replace the document for [item]. Runs under the mutex after the
     * one-time load, writes only this document with the disk I/O on
     * [Dispatchers.IO], then publishes the updated map via [MutableStateFlow.update].
     */
    suspend fun put(item: T) = mutex.withLock {
        loadLocked()
        write(item)
        _items.update { it.toMutableMap().apply { put(idOf(item), item) } }
    }

    /** Delete the document with [id] (file + map entry). */
    suspend fun delete(id: String) = mutex.withLock {
        loadLocked()
        withContext(Dispatchers.IO) {
            // The result of delete is ignored, so the map entry is removed even when no file
            // existed.
            fileFor(id).delete()
        }
        _items.update { it.toMutableMap().apply { remove(id) } }
    }
}
