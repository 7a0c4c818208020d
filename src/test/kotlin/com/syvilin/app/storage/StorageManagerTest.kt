/*
 * Checks retention against a real MeetingRepository kept in a temporary folder. Two finished
 * meetings, each with a 100-byte recording and one transcript segment, are backdated 40 and 2
 * days. The setting is 30 days, so only the older recording should go, while both meetings remain.
 */
package com.syvilin.app.storage

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import com.syvilin.app.processing.MeetingJobs
import com.syvilin.core.ai.AppSettings
import com.syvilin.core.model.MeetingStatus
import com.syvilin.core.model.TranscriptSegment
import com.syvilin.core.store.MeetingRepository
import com.syvilin.core.store.MeetingStore
import com.syvilin.core.util.Clock
import java.io.File
import kotlinx.coroutines.test.runTest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

// Retention deletes the recordings of finished meetings older than "Keep recordings".
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class StorageManagerTest {
    @get:Rule val tmp = TemporaryFolder()

    @Test
    fun retentionDeletesOnlyRecordingsOlderThanTheSetting() = runTest {
        val context = ApplicationProvider.getApplicationContext<Context>()
        val meetings = MeetingRepository(
            MeetingStore(File(tmp.root, "meetings"), File(tmp.root, "transcripts"), Clock.System), File(tmp.root, "audio"), Clock.System,
        )
        // Milliseconds in a day. 40 days back lies past the 30-day limit, and 2 days back lies
        // within it.
        val day = 86_400_000L
        val (old, recent) = listOf(40, 2).map { age ->
            val id = meetings.create("Meeting", MeetingStatus.READY).id
            val audio = File(meetings.audioDir(id), "a.m4a").apply { writeBytes(ByteArray(100)) }
            meetings.update(id) {
                it.copy(createdAt = System.currentTimeMillis() - age * day, audioPath = audio.path, segments = listOf(TranscriptSegment("s1", 0, 1_000, "Hello")))
            }
            id
        }
        // MeetingJobs runs on runTest's backgroundScope, which is cancelled when the test ends.
        val storage = StorageManager(context, meetings, { AppSettings(keepRecordingsDays = 30) }, MeetingJobs(context, backgroundScope))

        // The result pairs the count of recordings removed with their total bytes: one file of 100
        // bytes.
        assertEquals(1 to 100L, storage.applyRetention())
        assertNull(meetings.get(old)!!.audioPath)
        assertNotNull(meetings.get(recent)!!.audioPath)
    }
}
