/*
 * Wraps a MeetingStore with meeting-level operations and keeps per-meeting audio folders under the
 * given root. Reads come straight from the store's flows, its cache and the on-disk transcript.
 * Each edit is a Meeting-to-Meeting transform passed through update, which also drops placeholder
 * speakers that no segment refers to. The bookmark, speaker and recording-deletion helpers build
 * such transforms. merge and withoutUnusedPlaceholders are pure functions that SpeakerEditLambda
 * also uses.
 */
package com.syvilin.core.store

import com.syvilin.core.model.Bookmark
import com.syvilin.core.model.Meeting
import com.syvilin.core.model.MeetingStatus
import com.syvilin.core.model.Speaker
import com.syvilin.core.model.TranscriptSegment
import com.syvilin.core.util.Clock
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.UUID
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.map

/**
 * Single source of truth for meetings. All mutation goes through [update];
 * readers observe [meetings] (UI), [changes] (event bus) or [peek].
 * Backed by [MeetingStore].
 */
open class MeetingRepository(
    val store: MeetingStore,
    root: File,
    val clock: Clock,
) {
    private val audioRoot = root
    val loaded: StateFlow<Boolean> = store.loaded

    /** Latest list of all meetings, newest-first. */
    val meetings: Flow<List<Meeting>> = store.items.map { items ->
        items.values.sortedByDescending { it.createdAt }
    }

    /** Event bus — subscribe to react to meeting changes. */
    val changes: SharedFlow<MeetingStore.Change> = store.changes

    /** Observe one meeting. */
    fun observe(id: String): Flow<Meeting?> = store.observe(id)

    open suspend fun load() {
        store.load()
    }

    fun get(id: String): Meeting? = store.get(id)

    /**
     * A synchronous snapshot of the current items, sorted the same way as meetings.
     */
    fun all(): List<Meeting> = store.items.value.values.sortedByDescending { it.createdAt }

    /** Everything pipelines need, fresh. `segments` are read from disk unless the meeting is cached. */
    fun peek(id: String): Meeting? {
        // A cached meeting is returned as is, read under the store lock; otherwise the stored
        // document's segments are replaced by the transcript read from disk.
        synchronized(store.cacheLock) { store.cache[id] }?.let { return it }
        val doc = store._items.value[id] ?: return null
        return doc.copy(segments = store.readTranscript(id))
    }

    open suspend fun create(title: String?, status: MeetingStatus): Meeting {
        val now = System.currentTimeMillis()
        // A null or blank title becomes "Meeting " plus the day, month and time in the default
        // locale, and autoTitle is set.
        val meeting = Meeting(
            id = UUID.randomUUID().toString(),
            title = title?.takeIf { it.isNotBlank() }
                ?: ("Meeting " + SimpleDateFormat("d MMM, HH:mm", Locale.getDefault()).format(Date(now))),
            createdAt = now,
            autoTitle = title.isNullOrBlank(),
            durationMs = 0,
            status = status,
            audioPath = null,
            updatedAt = now,
        )
        store.put(meeting)
        return meeting
    }

    open suspend fun update(id: String, transform: (Meeting) -> Meeting) =
        store.update(id) { current -> withoutUnusedPlaceholders(transform(current)) }

    open fun audioDir(id: String): File = File(audioRoot, id).also { it.mkdirs() }

    /** Delete a meeting (document + audio directory). */
    open suspend fun delete(id: String) {
        store.delete(id)
        // The document is removed first, then the audio folder is deleted on the IO dispatcher.
        withContext(Dispatchers.IO) { File(audioRoot, id).deleteRecursively() }
    }

    /**
     * Delete only heavyweight source audio while keeping the transcript. Returns the bytes freed.
     */
    open suspend fun deleteRecording(id: String): Long {
        val current = store._items.value[id] ?: return 0L
        val meetingDir = File(audioRoot, id)
        val deleted = withContext(Dispatchers.IO) {
            val chunkDir = File(meetingDir, "chunks")
            // Only delete the main recording if it lives under the audio root.
            val mainRecording = current.audioPath
                ?.let(::File)
                ?.takeIf { candidate ->
                    runCatching {
                        // Canonical paths resolve links and "..", so a recording outside the root
                        // is left alone; if resolution throws, the file counts as outside.
                        candidate.canonicalPath.startsWith(audioRoot.canonicalPath + File.separator)
                    }.getOrDefault(false)
                }
            // The candidates are the main recording plus every entry in chunks; a missing chunks
            // folder gives an empty list.
            val candidates = listOfNotNull(mainRecording) + chunkDir.listFiles().orEmpty().toList()
            val totalBytes = candidates
                .filter(File::isFile)
                .sumOf { file ->
                    val length = file.length()
                    // Only files actually deleted count; for example, two 1000-byte chunks with
                    // one failed delete return 1000.
                    if (file.delete()) length else 0L
                }
            // Removes the chunks folder only if it is now empty.
            chunkDir.delete()
            totalBytes
        }
        // Runs even when nothing was freed. A meeting still RECORDING becomes ERROR because its
        // audio is gone.
        update(id) {
            it.copy(
                audioPath = null,
                audioDeletedAt = clock.now(),
                status = if (it.status == MeetingStatus.RECORDING) MeetingStatus.ERROR else it.status,
            )
        }
        return deleted
    }

    open suspend fun addBookmark(id: String, atMs: Long, note: String): Bookmark {
        // Negative times are clamped to 0.
        val safeTime = atMs.coerceAtLeast(0)
        val mark = Bookmark(
            atMs = safeTime,
            id = UUID.randomUUID().toString(),
            note = note.trim(),
        )
        update(id) {
            // A bookmark with the same time and a note that is equal ignoring case is replaced, so
            // adding it again gives a new id rather than a duplicate.
            val withoutExactDuplicate = it.bookmarks.filterNot { existing ->
                existing.atMs == mark.atMs && existing.note.equals(mark.note, ignoreCase = true)
            }
            // The list stays sorted by time after each insert.
            val next = (withoutExactDuplicate + mark).sortedBy(Bookmark::atMs)
            it.copy(bookmarks = next)
        }
        return mark
    }

    open suspend fun assignToNewSpeaker(id: String, segmentIds: Set<String>, newName: String): Speaker? {
        // The Ref carries a speaker created inside the transform out to the caller; it stays null
        // when an existing speaker with the same name is reused.
        val created = Ref.ObjectRef<Speaker?>()
        update(id) { current ->
            val label = newName.trim()
            val existing = current.speakers.firstOrNull { it.name.equals(label, ignoreCase = true) }
            val target = existing ?: Speaker(
                id = UUID.randomUUID().toString(),
                name = label,
                colorIndex = current.speakers.size + 1,
            ).also { created.element = it }
            val speakers = if (existing == null) current.speakers + target else current.speakers
            current.copy(
                speakers = speakers,
                segments = current.segments.map { segment ->
                    if (segment.id in segmentIds) segment.copy(speakerId = target.id) else segment
                },
            )
        }
        return created.element
    }

    fun merge(meeting: Meeting, fromId: String, toId: String): Meeting {
        // Merging a speaker into itself, or into an unknown target, returns the meeting unchanged.
        if (fromId == toId || meeting.speaker(toId) == null) return meeting
        // The source's label and aliases are added to the target's aliases, with duplicates and
        // the target's own label removed.
        val sourceLabels = listOfNotNull(meeting.speaker(fromId)?.label) +
            meeting.speaker(fromId)?.aliases.orEmpty()
        val speakers = meeting.speakers
            .filterNot { it.id == fromId }
            .map { speaker ->
                if (speaker.id != toId || sourceLabels.isEmpty()) speaker
                else speaker.copy(
                    aliases = (speaker.aliases + sourceLabels)
                        .distinct()
                        .filterNot { it == speaker.label },
                )
            }
        return meeting.copy(
            segments = meeting.segments.map { segment ->
                if (segment.speakerId != fromId) segment else segment.copy(speakerId = toId)
            },
            speakers = speakers,
        )
    }

    fun withoutUnusedPlaceholders(meeting: Meeting): Meeting {
        // A placeholder speaker survives only while at least one segment has its id;
        // non-placeholder speakers are always kept.
        val referenced = meeting.segments.mapNotNull(TranscriptSegment::speakerId).toSet()
        return meeting.copy(
            speakers = meeting.speakers.filterNot { it.isPlaceholder && (it.id !in referenced) },
        )
    }

    companion object {
        @JvmField
        val PERSISTED: (Meeting) -> Meeting = { it.copy(segments = emptyList()) }
    }
}
