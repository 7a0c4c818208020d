/*
 * Sorts meetings into a fixed set of kinds, each with a display label and a focus sentence that
 * steers the generated notes. When no kind has been chosen, guess builds lowercase text from the
 * titles and returns the kind of the first entry in PATTERNS that matches, or GENERAL when none
 * does.
 */
package com.syvilin.core.ai

import com.syvilin.core.model.Meeting
import kotlinx.serialization.Serializable

/**
 * Built-in kinds of meeting. Each one steers the notes through [focus]; [GENERAL] adds nothing.
 */
@Serializable
enum class MeetingType(val label: String, val focus: String) {
    GENERAL("General", ""),
    ONE_ON_ONE("1:1", "This is a one-on-one. Bring out feedback given, concerns raised, personal goals and agreed follow-ups."),
    STANDUP("Stand-up", "This is a stand-up. For each person, note what they did, what they will do next and any blockers."),
    PLANNING("Planning", "This is a planning meeting. Bring out the scope agreed, estimates, owners and dates."),
    RETRO("Retrospective", "This is a retrospective. Bring out what went well, what went badly and the improvements agreed."),
    INTERVIEW("Interview", "This is an interview. Bring out the candidate's answers, strengths, concerns and the next step in the process."),
    SALES("Sales call", "This is a sales or customer call. Bring out the customer's needs, objections, budget, timeline and next steps."),
    LECTURE("Lecture", "This is a lecture or talk. Bring out the key concepts, definitions and examples, in the order taught.");

    companion object {
        /** Title patterns in priority order: the first match decides the type. */
        val PATTERNS: List<Pair<MeetingType, Regex>> = listOf(
            ONE_ON_ONE to Regex("""\b(1\s*[:-]?\s*on\s*[:-]?\s*1|1\s*:\s*1|one[\s-]on[\s-]one)\b"""),
            STANDUP to Regex("""\b(stand[\s-]?up|daily|scrum)\b"""),
            RETRO to Regex("""\b(retro|retrospective|post[\s-]?mortem)\b"""),
            PLANNING to Regex("""\b(planning|roadmap|sprint|kick[\s-]?off)\b"""),
            INTERVIEW to Regex("""\b(interview|screening|candidate)\b"""),
            SALES to Regex("""\b(sales|demo|discovery|customer|client|prospect)\b"""),
            LECTURE to Regex("""\b(lecture|class|seminar|webinar|talk|course)\b"""),
        )

        /** Regex-based guess of a meeting's [MeetingType] from its titles. */
        fun guess(meeting: Meeting): MeetingType {
            // The meeting's own title counts only when autoTitle is false, and lowercasing lets
            // the lowercase patterns match titles in any case. With neither title the text is
            // empty and the result is GENERAL. For example, "Sprint retro" matches both RETRO and
            // PLANNING, and RETRO wins because it comes earlier in PATTERNS.
            val haystack = listOfNotNull(meeting.calendarEvent?.title, meeting.title.takeIf { !meeting.autoTitle })
                .joinToString(" ")
                .lowercase()
            // First match wins, so PATTERNS order is priority.
            return PATTERNS.firstOrNull { it.second.containsMatchIn(haystack) }?.first
                ?: GENERAL
        }
    }
}
