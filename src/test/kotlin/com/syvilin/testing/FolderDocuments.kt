package com.syvilin.testing

import android.content.ContentProvider
import android.content.ContentValues
import android.content.Context
import android.database.MatrixCursor
import android.net.Uri
import android.os.Bundle
import android.provider.DocumentsContract
import android.provider.DocumentsContract.Document
import java.io.File
import java.io.FileOutputStream
import org.robolectric.Shadows.shadowOf

/**
 * Picked folders as a documents provider serves them: a document id is the file's path, so the tree
 * `buildTreeDocumentUri(AUTHORITY, dir.path)` is the folder [dir] and [document] a file a create picker made. It
 * answers what the app calls on a tree: the query of a document or of its children, createDocument, deleteDocument
 * (of any document) and opening a document to write. A plain
 * ContentProvider, because Robolectric's resolver queries through the pre-O overload DocumentsProvider rejects.
 */
class FolderDocuments : ContentProvider() {
    override fun onCreate() = true

    override fun query(uri: Uri, projection: Array<out String>?, selection: String?, args: Array<out String>?, sort: String?) =
        MatrixCursor(projection ?: arrayOf(Document.COLUMN_DOCUMENT_ID, Document.COLUMN_DISPLAY_NAME)).apply {
            val doc = File(DocumentsContract.getDocumentId(uri))
            for (file in if (uri.lastPathSegment == "children") doc.listFiles()!!.sorted() else listOf(doc)) {
                writable(context!!, DocumentsContract.buildDocumentUriUsingTree(uri, file.path), file)
                newRow().add(Document.COLUMN_DOCUMENT_ID, file.path).add(Document.COLUMN_DISPLAY_NAME, file.name)
            }
        }

    // DocumentsContract.createDocument / deleteDocument.
    override fun call(method: String, arg: String?, extras: Bundle?): Bundle {
        val uri = extras!!.getParcelable("uri", Uri::class.java)!!
        if (method == "android:deleteDocument") File(DocumentsContract.getDocumentId(uri)).delete()
        if (method != "android:createDocument") return Bundle()
        val file = File(DocumentsContract.getDocumentId(uri), extras.getString(Document.COLUMN_DISPLAY_NAME)!!)
        file.createNewFile()
        val doc = DocumentsContract.buildDocumentUriUsingTree(uri, file.path)
        writable(context!!, doc, file)
        return Bundle().apply { putParcelable("uri", doc) }
    }

    override fun getType(uri: Uri): String? = null
    override fun insert(uri: Uri, values: ContentValues?): Uri? = null
    override fun delete(uri: Uri, selection: String?, args: Array<out String>?) = 0
    override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<out String>?) = 0

    companion object {
        const val AUTHORITY = "com.syvilin.testing.folders"

        /** The document a create picker answers for [file] (made empty, as a picker does). */
        fun document(context: Context, file: File): Uri =
            DocumentsContract.buildDocumentUri(AUTHORITY, file.path).also { file.createNewFile(); writable(context, it, file) }

        // Stands for openFile: Robolectric's ParcelFileDescriptor needs java.io opened to it, which this JVM doesn't do.
        private fun writable(context: Context, doc: Uri, file: File) =
            shadowOf(context.contentResolver).registerOutputStreamSupplier(doc) { FileOutputStream(file) }
    }
}
