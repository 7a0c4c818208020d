/*
 * Exercises NoteRepository over a JsonDocumentStore keyed by note id, with a clock that reads the
 * mutable now field so creation and edit times can differ. Each repo() call is a fresh instance
 * over the same notes folder, so the assertions check what survives on disk.
 */
package com.syvilin.core.store

import com.syvilin.core.model.Note
import com.syvilin.core.util.Clock
import java.io.File
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.test.runTest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder

// Notes are written to notes/ as JSON, edited, listed newest-edited first and deleted.
class NoteRepositoryTest {
    @get:Rule val tmp = TemporaryFolder()
    /**
     * Read by the clock on each call; raising it before an edit gives that note an updatedAt later
     * than its createdAt.
     */
    private var now = 1_000L

    private fun repo() = NoteRepository(JsonDocumentStore(File(tmp.root, "notes"), Note.serializer()) { it.id }, Clock { now })

    @Test
    fun notesSurviveANewInstanceAndDeleteRemovesThem() = runTest {
        val first = repo().create("Plan", "draft", sourceMeetingId = "m1")
        val second = repo().create("Other", "", null)
        now = 2_000L
        repo().update(first.id) { it.copy(content = "final") }

        val reopened = repo().apply { load() }
        // first was edited at 2000 and second stayed at 1000, so newest-edited ordering puts first
        // ahead even though it was created first.
        assertEquals(listOf(first.id, second.id), reopened.parts.first().map { it.id })
        assertEquals(Note(first.id, "Plan", "final", 1_000L, 2_000L, "m1"), reopened.get(first.id))

        reopened.delete(first.id)
        assertNull(repo().apply { load() }.get(first.id))
    }

    @Test
    fun restoreKeepsAnExistingNote() = runTest {
        val note = repo().create("Mine", "kept", null)
        val reopened = repo()
        // restore returns false when a note with that id already exists, and the stored content
        // stays as it was.
        assertFalse(reopened.restore(note.copy(content = "from backup")))
        assertEquals("kept", reopened.get(note.id)?.content)
    }
}
