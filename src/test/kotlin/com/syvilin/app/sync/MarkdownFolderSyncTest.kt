/*
 * Drives the Markdown folder sync through the app's container against FolderDocuments, a documents
 * provider registered here whose tree URI points at a temporary folder. Of the two meetings, only
 * the READY one is written and the ERROR one is skipped. Each file name is the meeting's local
 * creation date followed by its title. After a rename, a sync leaves only the file under the new
 * name.
 */
package com.syvilin.app.sync

import android.provider.DocumentsContract
import androidx.test.core.app.ApplicationProvider
import com.syvilin.app.SyviLinApp
import com.syvilin.core.model.MeetingStatus
import com.syvilin.testing.FolderDocuments
import java.io.File
import java.time.Instant
import java.time.ZoneId
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

// Job: Markdown folder sync into the folder the user picked (a Storage Access Framework tree).
@RunWith(RobolectricTestRunner::class)
class MarkdownFolderSyncTest {
    @get:Rule val tmp = TemporaryFolder()

    @Test
    fun writesOneFilePerFinishedMeetingAndRenamesItWhenTheTitleChanges() = runBlocking {
        val app = ApplicationProvider.getApplicationContext<SyviLinApp>()
        val c = app.container
        val dir = tmp.newFolder("notes")
        Robolectric.setupContentProvider(FolderDocuments::class.java, FolderDocuments.AUTHORITY)
        val standup = c.meetings.create("Standup", MeetingStatus.READY)
        c.meetings.create("Cut off", MeetingStatus.ERROR)
        // The date is taken in the default time zone, the same one the expected file name is built
        // from.
        val day = Instant.ofEpochMilli(standup.createdAt).atZone(ZoneId.systemDefault()).toLocalDate()

        // Settings > Markdown folder: the folder is stored, then "Sync now".
        val folder = DocumentsContract.buildTreeDocumentUri(FolderDocuments.AUTHORITY, dir.path).toString()
        c.settingsStore.update { it.copy(export = it.export.copy(markdownFolder = folder)) }
        // syncAll returns the count of files written: one, for the single finished meeting.
        assertEquals(1, c.markdownSync.syncAll())
        assertEquals(listOf("$day Standup.md"), dir.list()!!.toList())

        c.meetings.update(standup.id) { it.copy(title = "Planning") }
        c.markdownSync.sync()
        assertEquals(listOf("$day Planning.md"), dir.list()!!.toList())
        assertTrue(File(dir, "$day Planning.md").readText().contains("title: Planning"))
    }
}
