package com.syvilin.app.sync

import android.content.Context
import android.net.Uri
import android.provider.DocumentsContract
import com.syvilin.app.diagnostics.AppLog
import com.syvilin.core.ai.AppSettings
import com.syvilin.core.model.MeetingStatus
import com.syvilin.core.store.MeetingRepository
import com.syvilin.core.sync.MarkdownSync
import java.time.ZoneId
import java.util.regex.Pattern
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.FlowPreview
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.debounce
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext

/**
 * Exports finished notes as Markdown files (one per note) into a folder the
 * user picked through the Storage Access Framework, and keeps the folder in
 * sync as things change.
 *
 * A sweep ([syncTo]) diffs the library against the recorded state of what
 * was written, applies only the difference, then persists the updated state.
 * See [MarkdownSync] for the file names and the note format.
 */
class MarkdownFolderSync(
    val context: Context,
    private val meetings: MeetingRepository,
    private val settings: () -> AppSettings,
    private val state: MarkdownSyncState
) {
    /**
     * Done carries the finish time in epoch milliseconds and the number of notes written in that
     * sweep.
     */
    sealed interface Status {
        data object Idle : Status
        data object Working : Status
        data class Done(val at: Long, val written: Int) : Status
        data class Failed(val message: String) : Status
    }

    private val _status = MutableStateFlow<Status>(Status.Idle)
    val status: StateFlow<Status> = _status.asStateFlow()

    // The sweep writes files into one SAF tree; two concurrent sweeps
    // would duplicate-create the same file and rewrite the recorded state.
    // A watcher tick and a manual sync can overlap, so serialize them.
    private val mutex = Mutex()

    /**
     * Sweep the note library to the configured folder, creating,
     * renaming, updating, or removing files as needed. No-op when no
     * usable folder is configured. Returns how many notes were written.
     */
    suspend fun sync(): Int {
        // The lock is taken before switching to IO, so a waiting sweep reads the settings only
        // after the previous one has finished.
        return mutex.withLock {
            withContext(Dispatchers.IO) {
                val exportSettings = settings().export
                // A blank folder returns without touching the status, so the last result stays
                // visible.
                val uri = exportSettings.markdownFolder.takeIf { it.isNotBlank() }?.let { Uri.parse(it) }
                    ?: return@withContext 0
                _status.value = Status.Working
                try {
                    val counts = syncTo(uri, exportSettings.markdownTranscript)
                    _status.value = Status.Done(System.currentTimeMillis(), counts)
                    counts
                } catch (e: Exception) {
                    AppLog.w("MarkdownSync", "Markdown folder sync failed", e)
                    _status.value = Status.Failed(
                        if (e is SecurityException) {
                            "SyviLin can no longer write to the folder. Choose it again."
                        } else {
                            e.message ?: "Couldn't write to the folder"
                        }
                    )
                    0
                }
            }
        }
    }

    /**
     * Watch the library and the export settings and sync once changes
     * have stopped for five seconds, so a burst of changes coalesces
     * into one sweep.
     */
    @OptIn(FlowPreview::class)
    fun start(scope: CoroutineScope, settingsFlow: StateFlow<AppSettings>) {
        scope.launch {
            // Only note ids with their update times, plus the folder and the transcript flag, feed
            // the watcher; debounce runs the latest value after 5000 ms of quiet.
            combine(
                meetings.meetings,
                settingsFlow.map { it.export.markdownFolder to it.export.markdownTranscript }
            ) { all, current -> all.map { it.id to it.updatedAt } to current }
                .debounce(5000L)
                .collect { sync() }
        }
    }

    /** "Sync now" after connecting: forgets what was written, so the sweep writes every note again. */
    suspend fun syncAll(): Int {
        reset()
        return sync()
    }

    /** Forget what was written and return the status to idle. */
    suspend fun reset() {
        // With no recorded entries, the next sweep writes every note again; files with matching
        // names are overwritten, not duplicated.
        mutex.withLock {
            state.update { emptyMap() }
            _status.value = Status.Idle
        }
    }

    /**
     * Apply the diff between the library and what's out: deletes come
     * first (they free the names writes need), then the writes. The
     * recorded state is saved every 20 writes and at the end. Returns
     * how many notes were written.
     */
    private suspend fun syncTo(uri: Uri, withTranscript: Boolean): Int {
        val resolver = context.contentResolver
        val treeDocument = DocumentsContract.getTreeDocumentId(uri)
        val treeDocumentUri = DocumentsContract.buildDocumentUriUsingTree(uri, treeDocument)

        // Display name to document id of the files currently in the folder.
        val diskFileMap = HashMap<String, String>()
        val diskChildrenUri = DocumentsContract.buildChildDocumentsUriUsingTree(uri, treeDocument)
        val columns = arrayOf(
            DocumentsContract.Document.COLUMN_DOCUMENT_ID,
            DocumentsContract.Document.COLUMN_DISPLAY_NAME
        )
        // If the query returns null, the map stays empty and every write creates a new document.
        context.contentResolver.query(diskChildrenUri, columns, null, null, null)?.use { cursor ->
            while (cursor.moveToNext()) {
                val docId = cursor.getString(0) ?: continue
                val name = cursor.getString(1) ?: continue
                // When two files share a display name, the last one listed wins.
                diskFileMap[name] = docId
            }
        }

        val all = meetings.all()
        val previous = state.entries.value

        // An empty library next to recorded files would delete every
        // exported file; do nothing instead.
        if (all.isEmpty() && previous.isNotEmpty()) return 0

        val zone = ZoneId.systemDefault()
        // Only finished notes are exported; a failed one only when it
        // has a transcript or insights.
        val desired = all.filter { meeting ->
            meeting.status == MeetingStatus.READY ||
                (meeting.status == MeetingStatus.ERROR && (meeting.hasTranscript || meeting.insights != null))
        }.sortedBy { it.createdAt }
        val desiredIds = desired.map { it.id }.toSet()

        // Files of notes that no longer exist are deleted; a note that
        // still exists but isn't exportable keeps its file.
        val toDelete = previous.filter { (id, _) -> id !in desiredIds && all.none { it.id == id } }

        val actions = mutableListOf<MarkdownSync.Action>()
        toDelete.values.forEach { actions += MarkdownSync.Action.Delete(it.file) }

        // Meeting id to file name, and the lowercased names already taken.
        val resolvedFiles = mutableMapOf<String, String>()
        val usedFileLookup = mutableSetOf<String>()

        desired.forEach { meeting ->
            val entry = previous[meeting.id]
            val file = entry?.file

            // A note keeps its file while the name still fits its base name.
            if (file != null) {
                val base = MarkdownSync.baseName(meeting, zone)
                val isCanonical = file == "$base.md"
                // The match is case-sensitive: with base "Standup", "Standup (3).md" is kept but
                // "standup (3).md" is not.
                val hasCollisionRegex = Pattern.compile("${Pattern.quote(base)} \\(\\d+\\)\\.md").matcher(file).matches()

                if (isCanonical || hasCollisionRegex) {
                    resolvedFiles[meeting.id] = file
                    usedFileLookup += file.lowercase()
                }
            }
        }

        // Files of notes that still exist but aren't exportable keep their names reserved, so new
        // names never reuse them.
        previous.filterKeys { it !in desiredIds }.forEach { (_, entry) -> usedFileLookup += entry.file.lowercase() }

        // Notes are visited in createdAt order, so the older note gets the unnumbered name.
        desired.forEach { meeting ->
            if (meeting.id in resolvedFiles) return@forEach

            val base = MarkdownSync.baseName(meeting, zone)
            var candidate = "$base.md"
            var counter = 1

            // Clashing names get numbered: "base (2).md", "base (3).md", ...
            while (candidate.lowercase() in usedFileLookup) {
                // The first clash gives "(2)", never "(1)".
                counter++
                candidate = "$base ($counter).md"
            }

            resolvedFiles[meeting.id] = candidate
            usedFileLookup += candidate.lowercase()
        }

        val writes = mutableListOf<MarkdownSync.Action>()
        desired.forEach { meeting ->
            val file = resolvedFiles.getValue(meeting.id)
            val entry = previous[meeting.id]

            // Delete old file if rename occurred
            if (entry != null && entry.file != file) {
                // Rename deletes land in actions before the writes appended below, so every delete
                // runs before any write.
                actions += MarkdownSync.Action.Delete(entry.file)
            }

            // Write when the note is new, renamed or changed, or the transcript setting changed.
            if (entry == null || entry.file != file || entry.updatedAt != meeting.updatedAt || entry.transcript != withTranscript) {
                writes += MarkdownSync.Action.Write(meeting.id, file)
            }
        }
        actions += writes

        if (actions.isEmpty()) return 0

        // Keep the recorded entries of notes that still exist.
        val nextMap = previous.filterKeys { id -> all.any { it.id == id } }.toMutableMap()

        val folders = settings().customFormats
        val projects = settings().projects

        var writtenCount = 0
        actions.forEach { action ->
            when (action) {
                is MarkdownSync.Action.Delete -> {
                    // Removing the name means a later write with the same name creates a new
                    // document. A name not found on disk is skipped, and a failed delete is only
                    // logged.
                    diskFileMap.remove(action.file)?.let {
                        try { DocumentsContract.deleteDocument(resolver, DocumentsContract.buildDocumentUriUsingTree(uri, it)) }
                        catch (e: Throwable) { AppLog.w("MarkdownSync", "Couldn't delete ${action.file}", e) }
                    }
                }
                is MarkdownSync.Action.Write -> {
                    // A note removed since the diff is skipped and gets no entry.
                    val meeting = meetings.get(action.meetingId) ?: return@forEach
                    val filename = action.file
                    val docId = diskFileMap[filename]

                    // Overwrite the file already in the folder, or create it.
                    val docUri = docId?.let { DocumentsContract.buildDocumentUriUsingTree(uri, it) }
                        ?: DocumentsContract.createDocument(resolver, treeDocumentUri, "text/markdown", filename)
                        ?: throw IllegalStateException("Couldn't create $filename")

                    // This keeps the name map pointing at the document just written or created.
                    diskFileMap[filename] = DocumentsContract.getDocumentId(docUri)

                    // "wt" truncates the file, so a shorter note leaves none of the old bytes
                    // behind.
                    resolver.openOutputStream(docUri, "wt")?.use { stream ->
                        stream.write(
                            MarkdownSync.note(meeting, withTranscript, folders, projects = projects).toByteArray()
                        )
                    } ?: throw IllegalStateException("Couldn't write $filename")

                    nextMap[meeting.id] = MarkdownSync.Entry(filename, meeting.updatedAt, withTranscript)

                    writtenCount++
                    if (writtenCount % 20 == 0) state.update { nextMap.toMap() }
                }
            }
        }

        state.update { nextMap.toMap() }
        return writtenCount
    }

    companion object {
    }
}
