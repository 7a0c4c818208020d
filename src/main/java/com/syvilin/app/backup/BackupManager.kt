package com.syvilin.app.backup

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.provider.DocumentsContract
import com.syvilin.app.data.SecretStore
import com.syvilin.app.diagnostics.AppLog
import com.syvilin.app.processing.MeetingJobs
import com.syvilin.app.recording.RecordingManager
import com.syvilin.app.recording.RecordingState
import com.syvilin.core.ai.AppSettings
import com.syvilin.core.backup.AutoBackups
import com.syvilin.core.backup.BackupException
import com.syvilin.core.backup.LibraryBackup
import com.syvilin.core.store.ObjectStore
import java.io.IOException
import java.time.Instant
import java.time.ZoneId
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.withContext

/**
 * Whole-library backup and restore through the Storage Access Framework: the
 * user picks where the file goes or which file to read. The file itself is
 * written and read by [LibraryBackup]; a password handed to a run is wiped
 * once the job is over.
 */
class BackupManager(
    private val context: Context,
    private val backup: LibraryBackup,
    private val recorder: RecordingManager,
    private val jobs: MeetingJobs,
    private val scope: CoroutineScope,
    /** Read at backup time. */
    private val settings: () -> AppSettings,
    private val secrets: SecretStore,
    private val autoStatus: AutoBackupStatusStore,
    /** Where [setAutoFolder] saves the chosen folder. */
    private val settingsStore: ObjectStore<AppSettings>,
) {

    companion object

    sealed interface State {
        data object Idle : State
        data class Working(val message: String, val progress: Float?) : State
        data class Done(val message: String) : State
        data class Failed(val message: String) : State
    }

    /** Automatic backup can't run right now; it is not recorded as a failure. */
    class BusyException(message: String) : Exception(message)

    /**
     * This gives "1 meeting", "0 meetings", and "2 saved voices" when the noun is "saved voice".
     */
    private fun count(n: Int, noun: String) = "$n $noun${if (n == 1) "" else "s"}"

    private val _state = MutableStateFlow<State>(State.Idle)
    val state: StateFlow<State> = _state.asStateFlow()

    val auto = autoStatus.state

    private val autoLock = Mutex()

    /** Writes a backup of the library to [uri]; a failed write deletes the file again. */
    fun backUp(uri: Uri, password: CharArray, withRecordings: Boolean) = run("Backup", password) {
        try {
            (context.contentResolver.openOutputStream(uri, "wt")
                ?: throw IOException("Couldn't open the file to write the backup to."))
                .buffered(256 * 1024)
                .use { out -> backup.write(out, password, withRecordings, { false }) { report("Backing up", it) } }
            "Backup saved. Keep the password safe: without it the backup can't be opened. API keys aren't included."
        } catch (e: Throwable) {
            // runCatching keeps a failing delete from hiding the original error. Throwable also
            // covers cancellation mid-write.
            runCatching { DocumentsContract.deleteDocument(context.contentResolver, uri) }
            throw e
        }
    }

    /** Reads the backup at [uri] into the library and sums up what came back. */
    fun restore(uri: Uri, password: CharArray, withRecordings: Boolean) = run("Restore", password) {
        val restored = (context.contentResolver.openInputStream(uri)
            ?: throw IOException("Couldn't open the backup."))
            .buffered(256 * 1024)
            .use { input -> backup.restore(input, password, withRecordings) { report(it, null) } }
        // The meeting count always appears, even as "Restored 0 meetings." Recordings, notes and
        // voices appear only when above zero.
        buildString {
            append("Restored ${count(restored.meetingsAdded, "meeting")}")
            val recordings = restored.recordings
            if (recordings > 0) append(" with ${count(recordings, "recording")}")
            val notesAdded = restored.notesAdded
            if (notesAdded > 0) append(", ${count(notesAdded, "note")}")
            val voicesAdded = restored.voicesAdded
            if (voicesAdded > 0) append(", ${count(voicesAdded, "saved voice")}")
            append(".")
            val meetingsKept = restored.meetingsKept
            if (meetingsKept > 0) {
                append(
                    " ${count(meetingsKept, "meeting")} already on this phone " +
                        "${if (meetingsKept == 1) "was" else "were"} kept as they are."
                )
            }
            if (restored.settingsRestored) {
                append(" Settings were restored; enter your API keys again in Settings.")
            }
        }
    }

    /** Backs up to [uri] with the saved automatic-backup password and recordings choice. */
    fun exportTo(uri: Uri) = withSavedPassword { backUp(uri, it, settings().backupRecordings) }

    /** Restores the backup at [uri] with the saved automatic-backup password. */
    fun importFrom(uri: Uri) = withSavedPassword { restore(uri, it, true) }

    private fun withSavedPassword(action: (CharArray) -> Unit) {
        val password = secrets.read("backup.password")?.toCharArray()
        if (password == null || password.isEmpty()) {
            _state.value = State.Failed("Set a password for automatic backups.")
        } else {
            action(password)
        }
    }

    /**
     * Makes the tree [folder] the automatic-backup folder: keeps access to it across restarts,
     * gives up the old folder's grant unless the Markdown sync still uses it, and saves it.
     */
    suspend fun setAutoFolder(folder: Uri) {
        val flags = Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_GRANT_WRITE_URI_PERMISSION
        val resolver = context.contentResolver
        resolver.takePersistableUriPermission(folder, flags)
        val s = settings()
        val old = s.backupFolder
        if (old.isNotBlank() && old != folder.toString() && old != s.export.markdownFolder) {
            runCatching { resolver.releasePersistableUriPermission(Uri.parse(old), flags) }
        }
        settingsStore.update { it.copy(backupFolder = folder.toString()) }
    }

    /** Hides the last automatic-backup failure in Settings. */
    /** Clears a finished or failed backup's message. */
    fun dismiss() {
        _state.value = State.Idle
    }

    fun dismissAutoStatus() {
        scope.launch { autoStatus.update { it.copy(lastError = null, lastErrorAt = 0L) } }
    }

    /**
     * Write one automatic backup into the configured folder and prune the old
     * ones. The password is read from [SecretStore]; the file name is returned.
     *
     * Throws [BusyException] while a meeting is being recorded, and an
     * [IOException] for everything else that went wrong.
     */
    suspend fun autoBackUp(): String {
        // This serialises automatic backups, so two runs never create and prune in the same folder
        // at once.
        autoLock.lock()
        try {
            if (recorder.state.value is RecordingState.Recording) {
                throw BusyException("A meeting is being recorded")
            }
            val s = settings()
            // The password is a CharArray so the finally block below can wipe it.
            val password = secrets.read("backup.password")?.toCharArray()
            try {
                if (s.backupFolder.isBlank()) {
                    throw IOException("Choose a folder for automatic backups.")
                }
                if (password == null || password.isEmpty()) {
                    throw IOException("Set a password for automatic backups.")
                }
                val name = withContext(Dispatchers.IO) {
                    writeInto(Uri.parse(s.backupFolder), password, s.backupRecordings, s.backupKeep)
                }
                autoStatus.update {
                    it.copy(lastAt = System.currentTimeMillis(), lastFile = name.removeSuffix(".ksbackup"))
                }
                return name
            } catch (e: CancellationException) {
                throw e
            } catch (e: BusyException) {
                throw e
            } catch (e: Exception) {
                // Surface it in Settings.
                val message = if (e is SecurityException) {
                    "SyviLin can no longer write to the backup folder. Choose it again."
                } else {
                    e.message ?: e.javaClass.simpleName
                }
                autoStatus.update { it.copy(lastError = message, lastErrorAt = System.currentTimeMillis()) }
                // Wrapping means callers see only IOException here, besides BusyException and
                // cancellation.
                throw IOException(message, e)
            } finally {
                password?.fill('\u0000')
            }
        } finally {
            autoLock.unlock()
        }
    }

    /** Writes one backup into the tree [folder], then deletes all but the newest [keep] automatic ones. */
    private suspend fun writeInto(folder: Uri, password: CharArray, withRecordings: Boolean, keep: Int): String {
        val resolver = context.contentResolver
        // createDocument needs a document URI, so the tree URI is first turned into the URI of its
        // root document.
        val treeId = DocumentsContract.getTreeDocumentId(folder)
        val parent = DocumentsContract.buildDocumentUriUsingTree(folder, treeId)
        // The stamp uses the phone's local time zone. The ".ksbackup" suffix is stripped again for
        // the status line.
        val name = "SyviLin auto " +
            AutoBackups.STAMP.format(Instant.ofEpochMilli(System.currentTimeMillis()).atZone(ZoneId.systemDefault())) +
            ".ksbackup"
        val file = DocumentsContract.createDocument(resolver, parent, "application/octet-stream", name)
            ?: throw IOException("Couldn't create the backup file in the folder.")
        try {
            (resolver.openOutputStream(file, "wt") ?: throw IOException("Couldn't open the backup file to write."))
                .buffered(256 * 1024)
                .use { out -> backup.write(out, password, withRecordings, { false }, {}) }
        } catch (e: Throwable) {
            // A half-written file must not be mistaken for a good backup.
            runCatching { DocumentsContract.deleteDocument(resolver, file) }
            throw e
        }
        // Prune only once the new file exists, and only files named like
        // automatic backups. Newest first, so everything past [keep] is older.
        val ids = HashMap<String, String>()
        // Names are the keys, so when two entries share a display name, only the last id read is
        // kept.
        resolver.query(
            DocumentsContract.buildChildDocumentsUriUsingTree(folder, treeId),
            arrayOf(DocumentsContract.Document.COLUMN_DOCUMENT_ID, DocumentsContract.Document.COLUMN_DISPLAY_NAME),
            null, null, null,
        )?.use { cursor ->
            while (cursor.moveToNext()) {
                // Rows without a name or an id are skipped.
                val display = cursor.getString(1) ?: continue
                val id = cursor.getString(0) ?: continue
                ids[display] = id
            }
        }
        // A keep of 0 or less still leaves one file. With keep = 3 and five matching names, the
        // two that sort lowest are deleted.
        val stale = ids.keys.toList()
            .filter { AutoBackups.NAME.matches(it) }
            .sortedDescending()
            .drop(keep.coerceAtLeast(1))
        for (old in stale) {
            val id = ids[old] ?: continue
            // A failed delete is only logged, so pruning can't turn a backup that was written into
            // a reported failure.
            runCatching {
                DocumentsContract.deleteDocument(resolver, DocumentsContract.buildDocumentUriUsingTree(folder, id))
            }.onFailure { AppLog.w("SyviLin", "Couldn't delete the old backup $old", it) }
        }
        return name
    }

    /** Every stage of a backup or restore funnels through here, so progress and
     *  the app-step snapshot can never disagree. */
    private fun report(message: String, progress: Float?) {
        // Compare whole percents, so tiny progress steps don't republish the same state.
        val progressInt = progress?.let { (it * 100).toInt() }
        // Duplicates are judged on whole percents: 0.421 then 0.428 both give 42, so the second is
        // skipped. A null progress matches only another null.
        val current = _state.value
        if (current is State.Working && current.message == message &&
            current.progress?.let { (it * 100).toInt() } == progressInt
        ) return
        _state.value = State.Working(message, progress)
        // The same step is published as the app's current job step.
        jobs._appStep.value = message to progressInt
    }

    /**
     * Hand the job to the application scope so it finishes even when the screen
     * that asked has gone. Once launched, the job wipes the password however it
     * ends.
     */
    private fun run(what: String, password: CharArray, block: suspend () -> String) {
        if (_state.value is State.Working) {
            return
        }
        // The job never starts here, so the password is wiped now instead of in its finally block.
        if (recorder.state.value is RecordingState.Recording) {
            password.fill('\u0000')
            _state.value = State.Failed("Stop the recording first.")
            return
        }
        // Working is set before launching, so a call that arrives before the coroutine starts
        // already sees it and is dropped at the check above.
        report(what, null)
        scope.launch {
            val next: State = try {
                val message = jobs.runApp {
                    withContext(Dispatchers.IO) { block() }
                }
                State.Done(message)
            } catch (e: CancellationException) {
                throw e
            } catch (e: BackupException) {
                State.Failed(e.message ?: "The backup couldn't be read.")
            } catch (e: OutOfMemoryError) {
                State.Failed("The phone ran out of memory.")
            } catch (e: Exception) {
                AppLog.w("SyviLin", "$what failed", e)
                State.Failed("$what failed: ${e.message ?: e.javaClass.simpleName}")
            } finally {
                password.fill('\u0000')
            }
            // This runs after the finally block, so the password is wiped before Done or Failed is
            // published.
            _state.value = next
        }
    }
}
