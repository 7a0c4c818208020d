package com.syvilin.core.sync

import com.syvilin.core.ai.CustomFormat
import com.syvilin.core.ai.SummaryFormat
import com.syvilin.core.model.Meeting
import com.syvilin.core.projects.Project
import com.syvilin.core.projects.Projects
import com.syvilin.core.transcript.TranscriptFormatter
import kotlinx.serialization.Serializable
import java.time.Instant
import java.time.ZoneId
import java.time.format.DateTimeFormatter

/**
 * Pure logic behind exporting meetings as Markdown notes into a vault: mapping a meeting
 * to a note filename and rendering the note itself, YAML front matter followed by the body.
 *
 * Everything here is a pure function of its inputs, no Android, no filesystem calls.
 */
object MarkdownSync {

    /**
     * What an export pass has to do for one meeting. [Write] creates or rewrites a file,
     * [Delete] removes one.
     */
    sealed interface Action {
        /** Produce (or refresh) [file] for [meetingId]. */
        data class Write(val meetingId: String, val file: String) : Action

        /** Remove [file]. */
        data class Delete(val file: String) : Action
    }

    /**
     * What is remembered between runs for one meeting: which file it was last exported to,
     * at which edit time, and whether the transcript was included.
     */
    @Serializable
    data class Entry(
        /** The vault-relative note path that was last written. */
        val file: String,
        /** The meeting's `updatedAt` at that write. */
        val updatedAt: Long,
        /** Whether the transcript was part of that write. */
        val transcript: Boolean,
    )

    /**
     * Turn a meeting into the filename its note will be written under: the meeting's date
     * in [id], followed by its title with characters unsafe in filenames replaced.
     */
    fun baseName(meeting: Meeting, id: ZoneId): String {
        /**
         * The day is taken in the given zone, so a meeting recorded near midnight is named by its
         * local date there.
         */
        val day = DateTimeFormatter.ISO_LOCAL_DATE
            .format(Instant.ofEpochMilli(meeting.createdAt).atZone(id))
        /**
         * Order matters: dots are trimmed only after spaces, and the cut to 80 characters can end
         * on a space, hence the final trim; " . Notes ." becomes "Notes".
         */
        val slug = meeting.title
            // Characters filenames forbid, plus control characters, `#`, `^` and brackets.
            .replace(Regex("[\\\\/:*?\"<>|#^\\[\\]\\p{Cntrl}]"), " ")
            // Runs of whitespace, which the replacement above can leave behind.
            .replace(Regex("\\s+"), " ")
            .trim()
            .trim('.')
            .take(80)
            .trim()

        /**
         * A title made only of replaced characters leaves the date alone as the name.
         */
        return if (slug.isEmpty()) day else "$day $slug"
    }

    /**
     * Render one meeting note: YAML front matter followed by the transcript as body text.
     *
     * [includeTranscript] decides whether the transcript is part of the body.
     *
     * @param zone the time zone the note's date is written in.
     */
    fun note(
        meeting: Meeting,
        includeTranscript: Boolean,
        custom: List<CustomFormat>,
        zone: ZoneId = ZoneId.systemDefault(),
        projects: List<Project>,
    ): String {
        val insights = meeting.insights
        val date = Instant.ofEpochMilli(meeting.createdAt).atZone(zone)
        // Duplicates are dropped after trimming, so "Ann" and "Ann " give one entry; first-seen
        // order is kept.
        val people = meeting.speakers
            .filter { !it.isPlaceholder }
            .map { it.name.trim() }
            .filter { it.isNotEmpty() }
            .distinct()

        val header = buildString {
            append("---\n")
            append("title: ").append(yaml(meeting.title)).append('\n')
            // whole seconds, with the zone's offset
            append("date: ")
                .append(DateTimeFormatter.ISO_OFFSET_DATE_TIME.format(date.withNano(0)))
                .append('\n')
            // A zero or negative duration leaves the key out.
            if (meeting.durationMs > 0) {
                append("duration: ")
                    .append(yaml(TranscriptFormatter.timestamp(meeting.durationMs)))
                    .append('\n')
            }
            // With no named speakers the key is left out rather than written as an empty list.
            if (people.isNotEmpty()) {
                append("people:\n")
                people.forEach { append("  - ").append(yaml(it)).append('\n') }
            }
            append("format: ").append(yaml(SummaryFormat.of(meeting, custom).label)).append('\n')
            Projects.of(meeting, projects)?.let {
                append("project: ").append(yaml(it.name)).append('\n')
            }
            // Number of action items not yet done, written only when there are any.
            (insights?.actionItems ?: emptyList()).count { !it.done }
                .takeIf { it > 0 }
                ?.let { append("open_actions: ").append(it).append('\n') }
            append("tags:\n  - meeting\n")
            append("syvilin_id: ").append(meeting.id).append('\n')
            append("---\n\n")
        }

        // The body is formatted as the transcript export does it; without the transcript
        // its segments are left out.
        val body = TranscriptFormatter.markdown(
            if (includeTranscript) meeting else meeting.copy(segments = emptyList())
        )
        // Trailing whitespace of the body is dropped so the note always ends in exactly one
        // newline.
        return header + body.trimEnd() + "\n"
    }

    /**
     * Quote a string for YAML, or return it bare when YAML would read it back unchanged.
     * It is quoted when empty, when it contains YAML punctuation, has surrounding whitespace,
     * starts with `-` or `?`, or would be read as a boolean, null or number.
     */
    fun yaml(text: String): String {
        val first = text.firstOrNull()

        // The empty check comes first so that text.last() never runs on an empty string. The word
        // test ignores case, so "Yes" and "TRUE" are quoted, as are numbers such as "42" or "1e3".
        val needsQuoting = first == null ||
            text.last().isWhitespace() ||
            text.any { it in ":#'\"{}[],&*!|>%@`\n" } ||
            first.isWhitespace() ||
            first in "-?" ||
            text.lowercase() in setOf("true", "false", "yes", "no", "null", "~") ||
            text.toDoubleOrNull() != null

        // Double-quoted scalar: backslash escaped first, then quotes; newlines become spaces.
        return if (!needsQuoting) {
            text
        } else {
            buildString {
                append('"')
                // Escaping backslashes before quotes keeps the added ones single: a"b\c becomes
                // "a\"b\\c".
                append(text.replace("\\", "\\\\").replace("\"", "\\\"").replace("\n", " "))
                append('"')
            }
        }
    }
}
