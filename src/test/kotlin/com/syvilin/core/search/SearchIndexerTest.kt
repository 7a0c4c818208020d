/*
 * Checks that SearchIndexer.reconcile copies a meeting's transcript into the SQLite-backed
 * TranscriptIndex and drops it once the meeting is deleted. It also checks that MeetingSearch
 * returns the matching segment. The indexer runs in the test's runBlocking scope, and reconcile is
 * called after each repository change before searching.
 */
package com.syvilin.core.search

import android.app.Application
import com.syvilin.app.data.AndroidSqlDb
import com.syvilin.core.model.MeetingStatus
import com.syvilin.core.model.TranscriptSegment
import com.syvilin.core.store.MeetingRepository
import com.syvilin.core.store.MeetingStore
import com.syvilin.core.util.Clock
import java.io.File
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

// The search index follows the library, and a transcript hit jumps to its segment.
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class SearchIndexerTest {
    @get:Rule val tmp = TemporaryFolder()

    @Test
    fun reconciledMeetingIsFoundByTranscriptWordUntilDeleted() = runBlocking {
        val dir = tmp.root
        val repo = MeetingRepository(MeetingStore(File(dir, "meetings"), File(dir, "transcripts"), Clock.System), File(dir, "audio"), Clock.System)
        val index = TranscriptIndex(AndroidSqlDb(File(dir, "search.db"))) { null }
        val indexer = SearchIndexer(repo, index, this) {}
        val id = repo.create("Weekly sync", MeetingStatus.READY).id
        // Two segments, only the second containing the search word, so the hit must name that one.
        repo.update(id) {
            it.copy(segments = listOf(
                TranscriptSegment("s1", 0, 4_000, "Let us start with the agenda."),
                TranscriptSegment("s2", 4_000, 9_000, "The vendor quoted a new pricing tier."),
            ))
        }
        indexer.reconcile()
        val library = repo.all()
        // The hit carries the matching segment's id and its start time of 4,000 ms.
        val hit = MeetingSearch.search(library, index, "pricing", 3).single().hits.first()
        assertEquals("s2", hit.segmentId)
        assertEquals(4_000L, hit.startMs)

        repo.delete(id)
        indexer.reconcile()
        // library was read before the delete and still lists the meeting, so the empty result
        // shows that the index itself dropped it.
        assertTrue(MeetingSearch.search(library, index, "pricing", 3).isEmpty())
    }
}
