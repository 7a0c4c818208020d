package com.syvilin.app.sync

import android.content.ContentProvider
import android.content.ContentValues
import android.content.pm.ProviderInfo
import android.database.MatrixCursor
import android.net.Uri
import android.os.Bundle
import android.provider.DocumentsContract
import android.provider.DocumentsContract.Document
import androidx.test.core.app.ApplicationProvider
import com.syvilin.app.SyviLinApp
import com.syvilin.core.model.MeetingStatus
import java.io.File
import java.io.FileOutputStream
import java.time.Instant
import java.time.ZoneId
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowContentResolver

// Job: Markdown folder sync into the folder the user picked (a Storage Access Framework tree).
@RunWith(RobolectricTestRunner::class)
class MarkdownFolderSyncTest {
    @get:Rule val tmp = TemporaryFolder()

    @Test
    fun writesOneFilePerFinishedMeetingAndRenamesItWhenTheTitleChanges() = runBlocking {
        val app = ApplicationProvider.getApplicationContext<SyviLinApp>()
        val c = app.container
        val dir = tmp.newFolder("notes")
        val provider = FolderDocuments(dir).apply { attachInfo(app, ProviderInfo().apply { authority = "test.folder" }) }
        ShadowContentResolver.registerProviderInternal("test.folder", provider)
        val standup = c.meetings.create("Standup", MeetingStatus.READY)
        c.meetings.create("Cut off", MeetingStatus.ERROR)
        val day = Instant.ofEpochMilli(standup.createdAt).atZone(ZoneId.systemDefault()).toLocalDate()

        // Settings > Markdown folder: the folder is stored, then "Sync now".
        val folder = DocumentsContract.buildTreeDocumentUri("test.folder", "root").toString()
        c.settingsStore.update { it.copy(export = it.export.copy(markdownFolder = folder)) }
        assertEquals(1, c.markdownSync.syncAll())
        assertEquals(listOf("$day Standup.md"), dir.list()!!.toList())

        c.meetings.update(standup.id) { it.copy(title = "Planning") }
        c.markdownSync.sync()
        assertEquals(listOf("$day Planning.md"), dir.list()!!.toList())
        assertTrue(File(dir, "$day Planning.md").readText().contains("title: Planning"))
    }

    /**
     * The picked folder as a documents provider serves it: document ids are the names of [dir]'s files. A plain
     * ContentProvider, because Robolectric's resolver queries through the pre-O overload DocumentsProvider rejects.
     */
    private class FolderDocuments(private val dir: File) : ContentProvider() {
        override fun onCreate() = true

        override fun query(uri: Uri, projection: Array<out String>?, selection: String?, args: Array<out String>?, sort: String?) =
            MatrixCursor(arrayOf(Document.COLUMN_DOCUMENT_ID, Document.COLUMN_DISPLAY_NAME))
                .apply { dir.list()!!.forEach { addRow(arrayOf(it, it)) } }

        // DocumentsContract.createDocument / deleteDocument.
        override fun call(method: String, arg: String?, extras: Bundle?): Bundle {
            val uri = extras!!.getParcelable("uri", Uri::class.java)!!
            if (method == "android:deleteDocument") File(dir, DocumentsContract.getDocumentId(uri)).delete()
            if (method != "android:createDocument") return Bundle()
            val name = extras.getString(Document.COLUMN_DISPLAY_NAME)!!
            File(dir, name).createNewFile()
            val doc = DocumentsContract.buildDocumentUriUsingTree(uri, name)
            // Stands for openFile: Robolectric's ParcelFileDescriptor needs java.io opened to it, which this JVM doesn't do.
            shadowOf(context!!.contentResolver).registerOutputStreamSupplier(doc) { FileOutputStream(File(dir, name)) }
            return Bundle().apply { putParcelable("uri", doc) }
        }

        override fun getType(uri: Uri): String? = null
        override fun insert(uri: Uri, values: ContentValues?): Uri? = null
        override fun delete(uri: Uri, selection: String?, args: Array<out String>?) = 0
        override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<out String>?) = 0
    }
}
