/*
 * Packs the whole library into a password-sealed zip archive and merges such an archive back into
 * the live stores. write loads the repositories and lazily builds entries in a fixed order:
 * manifest, settings, voices, Ask-All thread, usage log, notes, meetings, then audio. It writes an
 * unsealed header, derives a key, and streams each entry through the sealing stream into the zip.
 * restore handles each archived entry by its path and insists that backup.json comes first.
 * Meetings added during the pass gate which audio files are kept, and their recording paths are
 * relocated only after every entry has been read.
 */
package com.syvilin.core.backup

import com.syvilin.core.ai.AppSettings
import com.syvilin.core.ai.usage.UsageRecord
import com.syvilin.core.model.AskMessage
import com.syvilin.core.model.Meeting
import com.syvilin.core.model.MeetingStatus
import com.syvilin.core.model.Note
import com.syvilin.core.speakers.VoiceProfile
import com.syvilin.core.store.MeetingRepository
import com.syvilin.core.store.StoreJson
import com.syvilin.core.util.Clock
import java.io.BufferedInputStream
import java.io.BufferedOutputStream
import java.io.DataOutputStream
import java.io.File
import java.io.FileNotFoundException
import java.security.SecureRandom
import java.util.zip.Deflater
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream
import kotlinx.coroutines.flow.first
import kotlinx.serialization.KSerializer
import kotlinx.serialization.Serializable
import kotlinx.serialization.builtins.ListSerializer

/**
 * Whole-library backup and restore in one sealed archive: every meeting and note,
 * the named voices, the settings and projects, the Ask-All thread and the
 * usage-cost log. Recordings are included only when asked for.
 */
class LibraryBackup(
    private val meetings: MeetingRepository,
    private val notes: NotesRepository,
    private val settings: DataStoreRepo<AppSettings>,
    private val voices: DataStoreRepo<List<VoiceProfile>>,
    private val askAll: DataStoreRepo<List<AskMessage>>,
    private val usage: DataStoreRepo<List<UsageRecord>>,
    private val appVersion: String,
) {
    /**
     * Supplies the manifest's createdAt and the timestamps of the JSON entries.
     */
    private val clock: Clock = Clock.System

    /**
     * Written as the archive's first entry. restore rejects a format above 1 and uses the meeting
     * count in its first progress message; the defaults let fields missing from the JSON decode
     * anyway.
     */
    @Serializable
    data class Manifest(
        val format: Int = 1,
        val createdAt: Long = 0,
        val appVersion: String = "",
        val meetings: Int = 0,
        val notes: Int = 0,
        val recordings: Boolean = false,
    )

    /**
     * meetingsKept counts archived meetings that putIfAbsent refused because one was already
     * stored.
     */
    data class Restored(
        val meetingsAdded: Int,
        val meetingsKept: Int,
        val notesAdded: Int,
        val voicesAdded: Int,
        val recordings: Int,
        val settingsRestored: Boolean,
    )

    /**
     * Exports the library. [exclude] filters meetings out (folder scope);
     * [withRecordings] also carries each meeting's audio and briefing clip.
     * Settings, voices and logs are always exported whole.
     */
    suspend fun write(
        stream: BufferedOutputStream,
        password: CharArray,
        withRecordings: Boolean,
        exclude: (Meeting) -> Boolean = { false },
        onProgress: (Float) -> Unit = {},
    ) {
        meetings.load()
        notes.load()
        val items = meetings.all().filterNot(exclude)
        val allNotes = notes.parts.first()
        // Per meeting, the recording and briefing clip paths that exist as files with safe names.
        // They are deduplicated by file name because both would map to the same "audio/id/name"
        // entry, and ZipOutputStream throws on a duplicate entry name.
        val audio = if (withRecordings) {
            items.flatMap { m ->
                listOfNotNull(m.audioPath, m.briefing?.audioPath)
                    .map(::File)
                    .filter { it.isFile && safeName(it.name) }
                    .distinctBy { it.name }
                    .map { m.id to it }
            }
        } else {
            emptyList()
        }
        val manifest = Manifest(
            createdAt = clock.now(),
            appVersion = appVersion,
            meetings = items.size,
            notes = allNotes.size,
            recordings = withRecordings,
        )
        // Encodes the value once, when the entry is built; each open returns a fresh stream over
        // those same bytes.
        fun <T> json(path: String, value: T, serializer: KSerializer<T>): Backup.Entry {
            val bytes = StoreJson.encodeToString(serializer, value).toByteArray()
            return Backup.Entry(
                path,
                time = clock.now(),
                compress = true,
            ) { bytes.inputStream() }
        }
        // The sequence is lazy, so a meeting is re-read and encoded only when its entry is opened
        // in the loop below. The manifest must be yielded first, because restore rejects an
        // archive whose first entry is anything else.
        val entries = sequence {
            yield(json("backup.json", manifest, Manifest.serializer()))
            yield(json("settings.json", settings.tags.value, AppSettings.serializer()))
            yield(json("voices.json", voices.tags.value, ListSerializer(VoiceProfile.serializer())))
            yield(json("ask-all.json", askAll.tags.value, ListSerializer(AskMessage.serializer())))
            yield(json("usage.json", usage.tags.value, ListSerializer(UsageRecord.serializer())))
            allNotes.forEach { yield(json("notes/${it.id}.json", it, Note.serializer())) }
            items.forEach { m ->
                yield(Backup.Entry("meetings/${m.id}.json", time = m.createdAt, compress = true) {
                    // The library list holds no segments, so each meeting is read with its transcript.
                    StoreJson.encodeToString(Meeting.serializer(), meetings.peek(m.id) ?: m).toByteArray().inputStream()
                })
            }
            // Audio is stored without compression and stamped with the file's modification time.
            audio.forEach { (id, file) ->
                yield(Backup.Entry("audio/$id/${file.name}", time = file.lastModified(), compress = false) { file.inputStream() })
            }
        }
        // Only an estimate for progress: 200 bytes per transcript line, plus audio sizes, plus 64
        // KiB for the small entries. With 3 meetings of 100 lines and one 1,000,000-byte
        // recording, that is 60,000 + 1,000,000 + 65,536 = 1,125,536.
        val total = items.sumOf { it.stats.lines * 200L } +
            audio.sumOf { (_, file) -> file.length() } + (64 * 1024)

        // A fresh random 16-byte salt and 8-byte nonce are drawn for each archive.
        val random = SecureRandom()
        val salt = ByteArray(16)
        random.nextBytes(salt)
        val nonce = ByteArray(8)
        random.nextBytes(nonce)
        // The header goes out before any sealed bytes: magic, format 1 and the iteration count as
        // big-endian ints, then salt and nonce. It is flushed so it precedes the ciphertext in the
        // stream.
        val header = DataOutputStream(stream)
        header.write(Backup.MAGIC)
        header.writeInt(1)
        header.writeInt(210_000)
        header.write(salt)
        header.write(nonce)
        header.flush()
        // The iteration count passed here must match the 210,000 written in the header.
        val key = Backup.key(password, salt, 210_000)
        // Closing the zip writes its central directory through the sealing stream, and then closes
        // that stream.
        ZipOutputStream(Backup.SealingOutputStream(stream, key, nonce)).use { zip ->
            val buffer = ByteArray(64 * 1024)
            var written = 0L
            for (entry in entries) {
                // A file that vanished since it was listed is skipped.
                val input = try {
                    entry.open()
                } catch (e: FileNotFoundException) {
                    continue
                }
                input.use {
                    // The level is set before putNextEntry so it applies to this entry: deflate
                    // for JSON, none for audio.
                    zip.setLevel(if (entry.compress) Deflater.DEFAULT_COMPRESSION else Deflater.NO_COMPRESSION)
                    val zipEntry = ZipEntry(entry.path)
                    // An entry without a positive time is left for the zip writer to stamp.
                    if (entry.time > 0L) zipEntry.time = entry.time
                    zip.putNextEntry(zipEntry)
                    while (true) {
                        val read = input.read(buffer)
                        if (read < 0) break
                        zip.write(buffer, 0, read)
                        written += read
                        // Dividing by the larger of the estimate and the bytes written keeps the
                        // fraction at or below 1 when the estimate is too low: for example, 1,500
                        // bytes against an estimate of 1,000 gives 1.0.
                        onProgress((written.toFloat() / maxOf(total, written)).coerceIn(0f, 1f))
                    }
                    zip.closeEntry()
                }
            }
        }
    }

    /**
     * Restores an archive into the live library. Meetings already present are
     * kept; settings are replaced when [replaceSettings] is set, otherwise only
     * projects not yet present are added. Recordings are restored next to the
     * meetings they belong to. Throws [BackupException] for a damaged, empty or
     * newer archive.
     */
    suspend fun restore(
        stream: BufferedInputStream,
        password: CharArray,
        replaceSettings: Boolean,
        onProgress: (String) -> Unit,
    ): Restored {
        meetings.load()
        notes.load()
        var manifest: Manifest? = null
        var settingsRestored = false
        var notesAdded = 0
        var voicesAdded = 0
        var recordings = 0
        var meetingsAdded = 0
        var kept = 0
        val restoredMeetings = mutableListOf<Meeting>()

        // Entries arrive one at a time. Any entry seen before the manifest has been decoded marks
        // the archive as damaged.
        Backup.read(stream, password) { name, entry ->
            if (manifest == null && name != "backup.json") throw BackupException("This backup is damaged.", null)
            // Reads the whole entry into memory. kotlinx decoding errors are
            // IllegalArgumentException subclasses, so malformed JSON surfaces as BackupException.
            fun <T> decode(serializer: KSerializer<T>): T = try {
                StoreJson.decodeFromString(serializer, entry.readBytes().decodeToString())
            } catch (e: IllegalArgumentException) {
                throw BackupException("This backup is damaged.", e)
            }
            when {
                name == "backup.json" -> {
                    val header = decode(Manifest.serializer())
                    if (header.format > 1) throw BackupException("This backup was made by a newer version of SyviLin.", null)
                    manifest = header
                    onProgress("Restoring a backup of ${header.meetings} meeting${if (header.meetings == 1) "" else "s"}…")
                }
                name == "settings.json" -> {
                    val value = decode(AppSettings.serializer())
                    // Replacing overwrites every setting. Otherwise only the archived projects are
                    // considered, and settingsRestored stays false.
                    if (replaceSettings) {
                        settings.update { value }
                        settingsRestored = true
                    } else {
                        // Only projects whose id isn't here yet are added; existing ones stay as they are.
                        settings.update { s ->
                            s.copy(projects = s.projects + value.projects.filter { p -> s.projects.none { it.id == p.id } })
                        }
                    }
                }
                name == "voices.json" -> {
                    val archived = decode(ListSerializer(VoiceProfile.serializer()))
                    // An archived voice is skipped if either its id or its name is already
                    // present. Existing [A(id 1)] and archived [A(id 2), B(id 3)] add only B, so
                    // voicesAdded becomes 1.
                    voices.update { existing ->
                        existing + archived.filter { a -> existing.none { it.id == a.id || it.name == a.name } }.also { voicesAdded += it.size }
                    }
                }
                name == "ask-all.json" -> {
                    val value = decode(ListSerializer(AskMessage.serializer()))
                    // The Ask-All thread and the usage log are replaced outright rather than
                    // merged.
                    askAll.update { value }
                }
                name == "usage.json" -> {
                    val value = decode(ListSerializer(UsageRecord.serializer()))
                    usage.update { value }
                }
                name.startsWith("notes/") -> {
                    // notesAdded grows only when notes.restore reports that the note was taken.
                    if (notes.restore(decode(Note.serializer()))) notesAdded++
                }
                name.startsWith("meetings/") -> {
                    val meeting = decode(Meeting.serializer())
                    // A meeting caught mid-processing is marked ready or failed,
                    // so nothing is left "processing" for good.
                    val safe = when (meeting.status) {
                        // Interrupted states turn READY when the transcript has segments and ERROR
                        // otherwise; every other status is restored unchanged.
                        MeetingStatus.RECORDING, MeetingStatus.TRANSCRIBING, MeetingStatus.ANALYZING -> meeting.copy(
                            status = if (meeting.segments.isNotEmpty()) MeetingStatus.READY else MeetingStatus.ERROR,
                        )
                        else -> meeting
                    }
                    // Only meetings actually inserted are recorded in restoredMeetings, so kept
                    // meetings never receive archived audio or relocated paths.
                    if (meetings.store.putIfAbsent(safe)) {
                        meetingsAdded++
                        restoredMeetings += safe
                        // Progress is reported on every tenth added meeting to limit message
                        // traffic.
                        if (meetingsAdded % 10 == 0) onProgress("Restored $meetingsAdded meetings…")
                    } else {
                        kept++
                    }
                }
                name.startsWith("audio/") -> {
                    // Recordings follow their meeting; audio whose meeting wasn't
                    // added by this restore has nothing to belong to.
                    val parts = name.split('/')
                    val owner = parts.getOrNull(1)
                    val file = parts.getOrNull(2)
                    // The path must be exactly "audio/owner/file" with both parts passing
                    // safeName, so nothing can land outside the owner's audio directory. This
                    // works because write yields meeting entries before audio entries.
                    if (parts.size != 3 || owner == null || file == null || !safeName(owner) || !safeName(file) || restoredMeetings.isEmpty()) return@read
                    if (restoredMeetings.none { it.id == owner }) return@read
                    val target = File(meetings.audioDir(owner), file)
                    // An existing file is never overwritten. Copying to a ".restoring" file and
                    // renaming it means a partial copy never sits under the final name, and a
                    // failed rename deletes the temporary file.
                    if (!target.exists()) {
                        onProgress("Restoring recordings…")
                        val tmp = File(target.path + ".restoring")
                        tmp.outputStream().use { out -> entry.copyTo(out) }
                        if (tmp.renameTo(target)) recordings++ else tmp.delete()
                    }
                }
            }
        }

        // Reached with no manifest only when the archive held no entries at all, since any other
        // first entry already threw.
        manifest ?: throw BackupException("This backup is empty.", null)
        // The archived recording paths belong to the old device: point them at
        // the copies restored into this device's audio directory.
        restoredMeetings.forEach { m ->
            val recorded = m.audioPath != null || m.briefing?.audioPath != null
            // relocate yields null when the file was not restored, so such a meeting loses its
            // archived path rather than keeping one from the old device.
            if (recorded) {
                meetings.update(m.id) { current ->
                    current.copy(
                        audioPath = relocate(m.id, current.audioPath),
                        briefing = current.briefing?.let { b -> b.copy(audioPath = relocate(m.id, b.audioPath)) },
                    )
                }
            }
        }
        return Restored(
            meetingsAdded = meetingsAdded,
            meetingsKept = kept,
            notesAdded = notesAdded,
            voicesAdded = voicesAdded,
            recordings = recordings,
            settingsRestored = settingsRestored,
        )
    }

    /** Points a recording path at the same file name in this device's audio directory, if it is there. */
    fun relocate(meetingId: String, path: String?): String? {
        // For example, "/old/dir/a.m4a" becomes the absolute path of audioDir(meetingId)/a.m4a if
        // that file exists, and null otherwise or for an unsafe name.
        if (path == null) return null
        val name = File(path).name.takeIf { safeName(it) } ?: return null
        val file = File(meetings.audioDir(meetingId), name)
        return file.takeIf { it.isFile }?.absolutePath
    }

    companion object {
        /**
         * Allows only letters, digits, '.', '_' and '-', and rejects empty, "." and "..". "a.m4a"
         * passes, while "../x" fails on its '/'.
         */
        fun safeName(name: String): Boolean =
            name.isNotEmpty() && name != "." && name != ".." && name.all { it.isLetterOrDigit() || it in "._-" }
    }
}
