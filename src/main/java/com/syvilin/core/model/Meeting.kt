package com.syvilin.core.model

import com.syvilin.core.ai.MeetingType
import com.syvilin.core.calendar.CalendarEvent
import com.syvilin.core.ai.SummaryFormat
import java.time.LocalDate
import kotlinx.serialization.Serializable

/** A meeting as the stores keep it. */
typealias StoredMeeting = Meeting

/** The note formats a meeting can follow; see [SummaryFormat.of]. */
typealias MeetingFormats = SummaryFormat

/**
 * A single recording session, as persisted.
 */
@Serializable
data class Meeting(
    val id: String,
    /** User-visible title; may be auto-generated. */
    val title: String,
    val createdAt: Long,
    /** Whether [title] was auto-generated (vs. user-edited). Defaults to true. */
    val autoTitle: Boolean = true,
    val durationMs: Long = 0,
    val status: MeetingStatus = MeetingStatus.RECORDING,
    /** Path to the recorded audio, if retained. */
    val audioPath: String? = null,
    val speakers: List<Speaker> = emptyList(),
    val segments: List<TranscriptSegment> = emptyList(),
    val insights: MeetingInsights? = null,
    val gaps: GapAnalysis? = null,
    val chat: List<ChatMessage> = emptyList(),
    val pendingChunks: List<AudioChunk> = emptyList(),
    val sections: List<MeetingSection> = emptyList(),
    val speakersFinal: Boolean = false,
    val lastError: String? = null,
    val briefing: Briefing? = null,
    val processingStep: String? = null,
    val processingProgress: Float? = null,
    val expectedSpeakers: Int? = null,
    /**
     * Timeline of annotations captured during the session. Defaults to empty
     * when the field is absent.
     */
    val timeline: List<TimelineEntry> = emptyList(),
    /** Calendar event metadata attached to the meeting, if any. */
    val calendarEvent: CalendarEvent? = null,
    /** Moments marked during the session. Defaults to empty when absent. */
    val bookmarks: List<Bookmark> = emptyList(),
    /** Detected interruption events. Defaults to empty when absent. */
    val interruptions: List<Interruption> = emptyList(),
    /** The meeting's type, or null when none was set. */
    val type: MeetingType? = null,
    /** The id of the format picked for this meeting, or null when none. */
    val formatId: String? = null,
    /** Free-text agenda; empty when the user left it blank. */
    val agenda: String = "",
    /** The id of the target this meeting's tasks were exported to, or null. */
    val tasksExportedTo: String? = null,
    /** When the raw audio was deleted, or null when it never was. */
    val audioDeletedAt: Long? = null,
    /** The id of the project this meeting is assigned to, or null when unassigned. */
    val projectId: String? = null,
    /** Denormalized transcript facts (preview/words/lines) — see [TranscriptStats]. */
    val stats: TranscriptStats = TranscriptStats(),
    /** Time of the last save; defaults to [createdAt]. */
    val updatedAt: Long = createdAt,
) {
    /**
     * This also checks stats.lines, so a meeting saved with an empty segments list but a nonzero
     * line count still reports a transcript. The result matches transcriptPreview's fallback to
     * the stored preview.
     */
    val hasTranscript: Boolean get() = segments.isNotEmpty() || stats.lines > 0

    /** First [max] chars of transcript text for meeting-row previews. */
    fun transcriptPreview(max: Int = 300): String {
        // With no segments in the list, this falls back to the preview stored in stats. It is
        // truncated to max, so a preview saved with a longer limit still respects the caller's. A
        // negative max makes take throw IllegalArgumentException.
        if (segments.isEmpty()) return stats.preview.take(max)
        // When segments exist, the preview is built from them rather than from stats.preview, so
        // the live segments take precedence over the stored value.
        return TranscriptStats.preview(max, segments)
    }

    /** The speaker entry by id, or null when none matches. */
    fun speaker(id: String?): Speaker? = speakers.firstOrNull { it.id == id }

    /** The action item [itemId] ticked [done] or not; an item already in that state keeps its time stamp. */
    fun withActionDone(itemId: String, done: Boolean, now: Long = System.currentTimeMillis()): Meeting =
        updateActionItem(itemId) { if (it.done == done) it else it.copy(done = done, updatedAt = now) }

    fun markActionItem(itemId: String, done: Boolean): Meeting = withActionDone(itemId, done)

    /** Edits the action item [itemId] by hand: a blank [task] keeps the old task, a blank [owner] clears it. */
    fun editActionItem(itemId: String, task: String, owner: String?, due: LocalDate?, now: Long = System.currentTimeMillis()): Meeting =
        updateActionItem(itemId) {
            it.copy(
                task = task.trim().ifBlank { it.task },
                owner = owner?.trim()?.ifBlank { null },
                dueDate = due?.toString(),
                dueDateIso = due?.toString(),
                edited = true,
                updatedAt = now,
            )
        }

    private fun updateActionItem(itemId: String, change: (ActionItem) -> ActionItem): Meeting {
        // Meetings without insights are returned unchanged.
        val current = insights ?: return this
        return copy(insights = current.copy(actionItems = current.actionItems.map { if (it.id == itemId) change(it) else it }))
    }

    /** The follow-up question [questionId] answered with [answer]. */
    fun withAnswer(questionId: String, answer: String): Meeting {
        val current = gaps ?: return this
        return copy(gaps = current.copy(questions = current.questions.map { if (it.id == questionId) it.copy(answer = answer) else it }))
    }
}
