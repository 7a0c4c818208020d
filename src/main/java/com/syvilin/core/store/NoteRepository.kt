package com.syvilin.core.store

import com.syvilin.core.model.Note
import com.syvilin.core.util.Clock
import java.util.UUID
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

/**
 * Free-form notes, one JSON file each in the notes/ folder (see [JsonDocumentStore]).
 * [parts] lists them most recently edited first.
 */
class NoteRepository(private val store: JsonDocumentStore<Note>, private val clock: Clock) {

    /** All notes, most recently edited first. */
    val parts: Flow<List<Note>> = store.items.map { items -> items.values.sortedByDescending { it.updatedAt } }

    suspend fun load() = store.load()

    fun get(id: String): Note? = store.items.value[id]

    suspend fun create(title: String, content: String, sourceMeetingId: String?): Note {
        val now = clock.now()
        val note = Note(
            id = UUID.randomUUID().toString(),
            title = title,
            content = content,
            createdAt = now,
            updatedAt = now,
            sourceMeetingId = sourceMeetingId,
        )
        store.put(note)
        return note
    }

    /** Applies [transform] and stamps the edit time; an unchanged note is left as it is. */
    suspend fun update(id: String, transform: (Note) -> Note): Note? =
        store.update(id) { current -> transform(current).let { if (it == current) it else it.copy(updatedAt = clock.now()) } }

    suspend fun delete(id: String) = store.delete(id)

    /** Adds a note from a backup unless one with its id exists; returns whether it was added. */
    suspend fun restore(note: Note): Boolean {
        store.load()
        if (get(note.id) != null) return false
        store.put(note)
        return true
    }
}
