/*
 * Checks that deleting only a meeting's recording removes the bytes under the repository's audio
 * root and leaves a file outside it alone. It also checks that the meeting is kept and saved with
 * no audio path, a deletion time and an ERROR status. The store and the repository each get a
 * clock fixed at 5000 ms, so the deletion time can be asserted exactly.
 */
package com.syvilin.core.store

import com.syvilin.core.model.MeetingStatus
import com.syvilin.core.util.Clock
import java.io.File
import kotlinx.coroutines.test.runTest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder

// "Delete the recording only" frees the audio under the audio root and keeps the meeting.
class MeetingRepositoryTest {
    @get:Rule val tmp = TemporaryFolder()

    private fun repo() = File(tmp.root, "files").let {
        // Meetings and transcripts go to separate folders under files/, and audio goes to
        // files/audio. Each call builds a fresh instance over the same folders, so a second call
        // reads what the first one wrote.
        MeetingRepository(MeetingStore(File(it, "meetings"), File(it, "transcripts"), Clock { 5_000L }), File(it, "audio"), Clock { 5_000L })
    }

    @Test
    fun deleteRecordingFreesOnlyAudioUnderTheRoot() = runTest {
        val repo = repo()
        val meeting = repo.create("Standup", MeetingStatus.RECORDING)
        File(repo.audioDir(meeting.id), "chunks").mkdirs()
        File(repo.audioDir(meeting.id), "chunks/0.m4a").writeBytes(ByteArray(10))
        val outside = File(tmp.root, "imported.m4a").apply { writeBytes(ByteArray(7)) }
        // Points audioPath at a file outside the audio root, so the byte count asserted next
        // covers only the 10-byte chunk and not these 7 bytes.
        repo.update(meeting.id) { it.copy(audioPath = outside.path) }

        assertEquals(10L, repo.deleteRecording(meeting.id))
        assertTrue(outside.exists())
        // A new repository loaded from disk shows that the cleared path, deletion time and status
        // were written out, not only held in memory.
        val reloaded = repo().apply { load() }.get(meeting.id)!!
        assertNull(reloaded.audioPath)
        assertEquals(5_000L, reloaded.audioDeletedAt)
        assertEquals(MeetingStatus.ERROR, reloaded.status)
    }
}
