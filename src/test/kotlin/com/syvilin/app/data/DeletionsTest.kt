/*
 * Builds a Deletions over file-backed meeting and note repositories in a temporary folder, and
 * drives its timer with runTest's virtual clock, so the seconds pass without real waiting. The
 * same meeting is deleted, undone, then deleted again. Each check reads the meeting repository
 * itself, not just the pending list, so it sees whether the meeting is really stored or gone.
 */
package com.syvilin.app.data

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import com.syvilin.app.processing.MeetingJobs
import com.syvilin.app.storage.StorageManager
import com.syvilin.core.ai.AppSettings
import com.syvilin.core.model.MeetingStatus
import com.syvilin.core.model.Note
import com.syvilin.core.store.JsonDocumentStore
import com.syvilin.core.store.MeetingRepository
import com.syvilin.core.store.MeetingStore
import com.syvilin.core.store.NoteRepository
import com.syvilin.core.util.Clock
import java.io.File
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.test.advanceTimeBy
import kotlinx.coroutines.test.runTest
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

// A deleted meeting stays while "Undo" is offered, comes back on undo, and is gone after 6 s.
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class DeletionsTest {
    @get:Rule val tmp = TemporaryFolder()

    @Test
    fun undoBringsTheMeetingBackAndTheDelayDeletesIt() = runTest {
        val context = ApplicationProvider.getApplicationContext<Context>()
        val meetings = MeetingRepository(
            MeetingStore(File(tmp.root, "meetings"), File(tmp.root, "transcripts"), Clock.System), File(tmp.root, "audio"), Clock.System,
        )
        val notes = NoteRepository(JsonDocumentStore(File(tmp.root, "notes"), Note.serializer()) { it.id }, Clock.System)
        // StorageManager, MeetingJobs and Deletions all run in backgroundScope. That scope follows
        // the test's virtual clock, so advanceTimeBy moves their timers, and runTest cancels it
        // when the body ends.
        val storage = StorageManager(context, meetings, { AppSettings() }, MeetingJobs(context, backgroundScope))
        val deletions = Deletions(backgroundScope, meetings, notes, storage)
        val id = meetings.create("Standup", MeetingStatus.READY).id

        deletions.delete(id, Deletions.Kind.MEETING, "Standup")
        advanceTimeBy(5_000)
        // single() also asserts that exactly one deletion is still pending 5 s after the delete,
        // so it is still open to undo.
        deletions.undo(deletions.pending.value.single())
        // 10 s more is well past the 6 s delay. If undo had left the timer running, the meeting
        // would be gone by the check below.
        advanceTimeBy(10_000)
        assertNotNull(meetings.get(id))

        deletions.delete(id, Deletions.Kind.MEETING, "Standup")
        // 5 999 ms stays just short of the 6 s delay, and the 2 ms below crosses it. Together they
        // bracket the delay to within a few milliseconds.
        advanceTimeBy(5_999)
        assertNotNull(meetings.get(id))
        advanceTimeBy(2)
        // Suspends until the pending list empties, so the deletion has finished before the
        // repository is read.
        deletions.pending.first { it.isEmpty() }
        assertNull(meetings.get(id))
    }
}
