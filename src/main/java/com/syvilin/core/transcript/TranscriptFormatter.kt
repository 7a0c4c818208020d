/*
 * Turns a meeting into text. forPrompt builds a transcript where each run of consecutive segments
 * with the same speaker name starts on a new line with the run's first start time. markdown writes
 * the full note, section by section, and ends with that transcript, with blank lines between runs.
 * Both use timestamp, and markdown's plain bullet lists go through the section extension.
 */
package com.syvilin.core.transcript

import com.syvilin.core.model.Meeting
import com.syvilin.core.model.TranscriptSegment
import java.util.Locale

object TranscriptFormatter {

    /** Compact speaker-grouped transcript with timestamps. */
    fun forPrompt(meeting: Meeting, segments: List<TranscriptSegment>): String {
        val sb = StringBuilder()
        // A NUL-character start value that no ordinary speaker name equals, so the first segment
        // always opens a bracketed header.
        var lastSpeaker = "\u0000"
        for (seg in segments) {
            val name = meeting.speaker(seg.speakerId)?.name ?: "Unknown speaker"
            // Runs are grouped by resolved name, not by speaker id, so every segment with an
            // unknown id merges into one "Unknown speaker" run.
            if (name != lastSpeaker) {
                // The newline goes only between runs, so the output has no leading or trailing
                // line break.
                if (sb.isNotEmpty()) sb.append('\n')
                sb.append('[').append(timestamp(seg.startMs)).append("] ")
                    .append(name).append(": ")
                lastSpeaker = name
            } else {
                sb.append(' ')
            }
            sb.append(seg.text.trim())
        }
        return sb.toString()
    }

    /** The meeting note as Markdown. */
    fun markdown(meeting: Meeting): String {
        val sb = StringBuilder()
        sb.append("# ${meeting.title}\n\n")
        meeting.insights?.let { ins ->
            if (ins.summary.isNotBlank()) sb.append("## Summary\n").append(ins.summary).append("\n\n")

            if (ins.agenda.isNotEmpty()) {
                sb.append("## Agenda\n")
                for (item in ins.agenda) {
                    val mark = if (item.covered) "x" else " "
                    val note = if (item.notes.isBlank()) "" else " — ${item.notes}"
                    // An uncovered item gets an empty box and a flag before its notes, e.g. "- [ ]
                    // Budget (not covered) — later".
                    val flag = if (item.covered) "" else " (not covered)"
                    sb.append("- [$mark] ${item.item}$flag$note").append('\n')
                }
                sb.append('\n')
            }

            // The personal section appears only when at least one of its three lists has entries.
            ins.forMe?.takeIf { it.asked.isNotEmpty() || it.promised.isNotEmpty() || it.unanswered.isNotEmpty() }
                ?.let { mine ->
                    sb.append("## For ${mine.name}").append('\n')
                    mine.asked.forEach { sb.append("- Asked of you: $it").append('\n') }
                    mine.promised.forEach { sb.append("- You promised: $it").append('\n') }
                    mine.unanswered.forEach { sb.append("- Still to answer: $it").append('\n') }
                    sb.append('\n')
                }

            ins.sections.forEach { section ->
                sb.section(section.title, section.items)
            }
            sb.section("Key points", ins.keyPoints)
            sb.section("Decisions", ins.decisions)
            if (ins.actionItems.isNotEmpty()) {
                sb.append("## Action items").append('\n')
                for (todo in ins.actionItems) {
                    // Null parts are dropped, e.g. owner "Ana", due "Friday", priority "high"
                    // gives "(Ana, due Friday, high)". When all three are null, no parentheses are
                    // written.
                    val detail = listOfNotNull(todo.owner, todo.dueDate?.let { "due $it" }, todo.priority)
                        .joinToString(", ")
                    val check = if (todo.done) "x" else " "
                    val tail = if (detail.isNotEmpty()) " ($detail)" else ""
                    sb.append("- [$check] ${todo.task}$tail").append('\n')
                }
                sb.append('\n')
            }
            if (ins.highlights.isNotEmpty()) {
                sb.append("## Highlights").append('\n')
                for (h in ins.highlights) {
                    val ts = listOfNotNull(h.timestamp, h.speaker).joinToString(" ")
                    // The bracketed lead joins timestamp and speaker with a space and is omitted
                    // when both are null.
                    val lead = if (ts.isNotEmpty()) "[$ts] " else ""
                    sb.append("- $lead${h.text}").append('\n')
                }
                sb.append('\n')
            }
            sb.section("Next steps", ins.nextSteps)
            sb.section("Risks", ins.risks)
        }
        val bookmarks = meeting.bookmarks
        sb.section("Bookmarks", bookmarks.map { b ->
            "[${timestamp(b.atMs)}]${if (b.note.isNotBlank()) " ${b.note}" else ""}"
        })
        sb.section("Not recorded", meeting.interruptions.map { gap ->
            val span = timestamp(gap.atMs)
            val length = timestamp(gap.durationMs)
            val why = if (gap.reason.isBlank()) "" else " (${gap.reason} had the microphone)"
            "[$span] for $length$why"
        })
        // Open questions only render when there's something to say; an answered
        // question shows its answer underneath.
        meeting.gaps?.questions?.takeIf { it.isNotEmpty() }?.let { openQuestions ->
            sb.append("## Open questions").append('\n')
            for (q in openQuestions) {
                sb.append("- ${q.question}").append('\n')
                // Null or blank answers add no sub-bullet.
                q.answer?.let { if (it.isNotBlank()) sb.append("  - Answer: $it").append('\n') }
            }
            sb.append('\n')
        }
        if (meeting.segments.isNotEmpty()) {
            sb.append("## Transcript").append('\n')
            // Doubling each newline turns every speaker run into its own Markdown paragraph.
            sb.append(forPrompt(meeting, meeting.segments).replace("\n", "\n\n"))
            sb.append('\n')
        }
        return sb.toString()
    }

    fun StringBuilder.section(title: String, items: List<String>) {
        // Empty lists write nothing, not even the heading.
        if (items.isEmpty()) return
        append("## ").append(title).append('\n')
        for (item in items) append("- ").append(item).append('\n')
        append('\n')
    }

    fun timestamp(ms: Long): String {
        // Negative input counts as zero, and integer division drops milliseconds. For example,
        // 3,725,000 ms is 3725 s, which gives "1:02:05", while 65,000 ms gives "01:05" with no
        // hour field.
        val total = (ms.coerceAtLeast(0)) / 1000
        val h = total / 3600
        val m = (total % 3600) / 60
        val s = total % 60
        return if (h > 0) "%d:%02d:%02d".format(Locale.ROOT, h, m, s)
        else "%02d:%02d".format(Locale.ROOT, m, s)
    }
}
