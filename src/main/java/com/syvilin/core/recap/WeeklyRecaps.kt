/*
 * Builds a weekly recap from the meetings recorded in a seven-day window. meetingsIn selects the
 * window's meetings, and both openItems and write build on it. write renders each meeting's notes
 * as a text block cut to a share of a fixed character budget. It sends those blocks to the chat
 * model in JSON mode, parses the reply into a WeeklyRecap and stores it keyed by the week's start
 * date. The zone supplier is read on every call, so a zone change affects the next call.
 */
package com.syvilin.core.recap

import com.syvilin.core.ai.AiException
import com.syvilin.core.ai.AiService
import com.syvilin.core.ai.AppSettings
import com.syvilin.core.ai.MeetingType
import com.syvilin.core.ai.Prompts
import com.syvilin.core.ai.parseObject
import com.syvilin.core.ai.llm.LlmMessage
import com.syvilin.core.ai.llm.LlmRequest
import com.syvilin.core.ai.llm.LlmRole
import com.syvilin.core.ai.usage.TaggedLlm
import com.syvilin.core.ai.usage.UsageTag
import com.syvilin.core.ai.usage.complete
import com.syvilin.core.model.Meeting
import com.syvilin.core.store.MeetingRepository
import com.syvilin.core.store.StateStore
import com.syvilin.core.store.recaps
import com.syvilin.core.tasks.ActionItems
import com.syvilin.core.util.Clock
import java.text.SimpleDateFormat
import java.time.LocalDate
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import kotlinx.coroutines.flow.StateFlow
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive

/**
 * Builds [WeeklyRecap]s.
 *
 * [write] sends the week's notes to the model and stores the returned [WeeklyRecap].
 * [openItems] is computed from the meetings themselves.
 *
 * A week is the seven days from the given start date, read in [zone].
 */
class WeeklyRecaps(
    val meetings: MeetingRepository,
    val ai: AiService,
    val settings: () -> AppSettings,
    val store: StateStore,
    val clock: Clock = Clock.System,
    private val zone: () -> ZoneId = { ZoneId.systemDefault() },
) {

    /** Written recaps. */
    val recaps: StateFlow<Map<String, WeeklyRecap>> = store.recaps

    // ---------------------------------------------------------------- derived data

    /** Meetings recorded in [week], oldest first. */
    fun meetingsIn(week: LocalDate): List<Meeting> {
        // The bounds are local midnights in the zone, taken separately, so a week that crosses a
        // daylight-saving change spans 167 or 169 hours rather than 168.
        val from = week.atStartOfDay(zone()).toInstant().toEpochMilli()
        val to = week.plusDays(7).atStartOfDay(zone()).toInstant().toEpochMilli()
        val all = meetings.all()
        val inWeek = ArrayList<Meeting>()
        // The range is half-open: a meeting created exactly at the next week's midnight belongs to
        // the next week.
        for (meeting in all) if (meeting.createdAt >= from && meeting.createdAt < to) inWeek.add(meeting)
        return inWeek.sortedBy { it.createdAt }
    }

    /**
     * Open action items from every meeting in [week], grouped by owner; items without an
     * owner come last, under a null owner.
     */
    fun openItems(week: LocalDate): List<Pair<String?, List<ActionItems.Tracked>>> {
        // Done items are dropped before grouping. Each item's owner is trimmed before it is
        // compared with the names that ActionItems.owners returns for the open items.
        val open = ActionItems.all(meetingsIn(week)).filterNot { it.item.done }
        val byOwner: List<Pair<String?, List<ActionItems.Tracked>>> = ActionItems.owners(open).map { owner ->
            owner to open.filter { it.item.owner?.trim() == owner }
        }
        // Null, empty and whitespace-only owners form one group under a null key, placed last. The
        // group is left out when it has no items, so callers never get an empty group.
        val unassigned = open.filter { it.item.owner.isNullOrBlank() }.takeIf { it.isNotEmpty() }
        return byOwner + listOfNotNull(unassigned?.let { null to it })
    }

    // ---------------------------------------------------------------- writing

    /** Writes the recap for [week] with the chat model and stores it. */
    suspend fun write(week: LocalDate): WeeklyRecap {
        // The repository is reloaded so the recap sees current meetings. openItems does not
        // reload, so it reflects whatever was last loaded.
        meetings.load()
        val inWeek = meetingsIn(week)
        // An empty week fails before any model call is made and before anything is stored.
        if (inWeek.isEmpty()) {
            throw AiException("No meetings were recorded that week.")
        }

        val language = settings().outputLanguage
        val glossary = settings().glossary
        // The JSON keys named at the end of this prompt are the ones read back when the recap is
        // built below. Renaming a key on only one side leaves that field empty without any error.
        val system = buildString {
            append("You write a weekly recap for the user, who recorded these meetings. Below are the notes of each meeting in the week.\n")
            append("- overview: 3 to 5 sentences on what the week was about and what moved forward.\n")
            append("- decisions: the decisions that matter, each with the meeting it was made in, e.g. \"Price rises 10% in November (Q3 launch sync)\".\n")
            append("- themes: topics that came up in more than one meeting, or took most of the week.\n")
            append("- risks: risks, blockers and disagreements still open at the end of the week.\n")
            append("- followUps: what the user should follow up next week, and with whom.\n")
            append("- Use only the notes. Leave a list empty rather than guess. Keep each item to one sentence.\n")
            append("- Speakers listed as unidentified have random placeholder names (like \"Amber Falcon\"); refer to them by that name and never invent their real name.\n")
            append("- ").append(Prompts.languageRule(language)).append('\n')
            Prompts.glossaryBlock(glossary)?.let { append(it) }
            append("Reply ONLY with JSON: {\"overview\": \"...\", \"decisions\": [\"...\"], \"themes\": [\"...\"], \"risks\": [\"...\"], \"followUps\": [\"...\"]}\n")
        }
        // Give each meeting an equal slice of the budget, but never less than the minimum.
        val per = (PER_REQUEST_CHARS / inWeek.size).coerceAtLeast(MIN_PER_MEETING_CHARS)
        // Example: three meetings get 20000 characters each. Fifty meetings would get 1200 each,
        // which is raised to 1500, giving 75000 in total. The take(62_000) on the whole context
        // then cuts the newest meetings, since the blocks run oldest first.
        val request = LlmRequest(
            system = system,
            messages = listOf(LlmMessage(LlmRole.USER, buildWeekContext(week, inWeek, per).take(62_000))),
            jsonMode = true,
        )

        // The call is tagged for usage accounting. If the model call or parseObject throws,
        // nothing is stored.
        val reply = TaggedLlm(ai.chat(), UsageTag(null, "Weekly recap")).complete(request)
        val json = parseObject(reply)
        // A missing or wrongly typed field becomes an empty string or an empty list rather than an
        // error.
        val recap = WeeklyRecap(
            weekStart = week.toString(),
            overview = (json["overview"] as? JsonPrimitive)?.content?.trim().orEmpty(),
            decisions = json.strings("decisions"),
            themes = json.strings("themes"),
            risks = json.strings("risks"),
            followUps = json.strings("followUps"),
            meetingIds = inWeek.map { it.id },
            createdAt = clock.now(),
        )
        // The map key is the ISO week start, so writing the same week again replaces the earlier
        // recap.
        store.update { recaps -> recaps + (recap.weekStart to recap) }
        return recap
    }

    /** One block per meeting, each cut to [perMeetingChars]. */
    private fun buildWeekContext(
        week: LocalDate,
        inWeek: List<Meeting>,
        perMeetingChars: Int,
    ): String = buildString {
        // The opening line gives the week label and the meeting count, with "meeting" pluralised
        // for any count other than one.
        append("Week of ").append(label(week)).append(". ")
            .append(inWeek.size).append(" meeting").append(if (inWeek.size == 1) "" else "s").append(".\n")
        for (meeting in inWeek) {
            append('\n').append(renderMeeting(meeting, perMeetingChars)).append('\n')
        }
    }

    // The finished block is cut to charBudget and then gets an ellipsis, so it can be one
    // character over budget. The cut can fall mid-line.
    private fun renderMeeting(meeting: Meeting, charBudget: Int): String = buildString {
        // When no type is set, a guessed type is used. The GENERAL type adds nothing to the
        // heading.
        val type = meeting.type ?: MeetingType.guess(meeting)
        // A new SimpleDateFormat is built for each meeting because instances of that class are not
        // safe to share across threads. The time is shown in the same zone as the week bounds.
        append("## ").append(meeting.title).append(" — ")
            .append(SimpleDateFormat("EEEE d MMMM yyyy, HH:mm", Locale.ENGLISH).apply { timeZone = TimeZone.getTimeZone(zone()) }.format(Date(meeting.createdAt)))
        // Integer division truncates: 90000 ms shows as "1 min", and any positive duration under a
        // minute shows as "0 min".
        if (meeting.durationMs > 0) append(", ").append(meeting.durationMs / 60_000).append(" min")
        if (type != MeetingType.GENERAL) append(" (").append(type.label).append(')')
        append('\n')

        // Placeholder speakers are left out of the people line.
        val people = meeting.speakers.filterNot { it.isPlaceholder }.map { it.name }
        if (people.isNotEmpty()) append("People: ").append(people.joinToString(", ")).append('\n')

        val insights = meeting.insights
        // A meeting without insights contributes only its heading, its people line and, if it is
        // non-blank, the transcript preview. None of the labelled lists are written for it.
        if (insights == null) {
            // Not processed yet: send the start of the transcript instead.
            meeting.transcriptPreview().takeIf { it.isNotBlank() }?.let {
                append("No notes yet. Transcript starts: ").append(it).append('\n')
            }
            return@buildString
        }

        if (insights.summary.isNotBlank()) append("Summary: ").append(insights.summary).append('\n')
        list("Decisions", insights.decisions)
        list(
            "Action items",
            insights.actionItems.map { item ->
                val owner = item.owner
                // An ISO due date is preferred over the free-text due date when both are present.
                val due = item.dueDateIso ?: item.dueDate
                val details = listOfNotNull(
                    owner?.let { "owner $it" },
                    due?.let { "due $it" },
                )
                // For example, "[open] Send deck (owner X, due Y)". With neither an owner nor a
                // due date, the parentheses are left out.
                val suffix = if (details.isEmpty()) "" else details.joinToString(", ", " (", ")")
                (if (item.done) "[done] " else "[open] ") + item.task + suffix
            },
        )
        list("Risks", insights.risks)
        list("Next steps", insights.nextSteps)
        // Custom sections follow the standard lists, in their stored order and under their own
        // titles.
        insights.sections.forEach { list(it.title, it.items) }
        list("Open questions", meeting.gaps?.gaps.orEmpty().map { it.title })
    }.let { if (it.length > charBudget) it.take(charBudget) + "…" else it }

    companion object {
        /** Character budget shared by the meetings of one request. */
        private const val PER_REQUEST_CHARS = 60_000

        /**
         * This floor lets the total across many meetings exceed PER_REQUEST_CHARS. The final
         * 62000-character cut on the whole context bounds the request.
         */
        private const val MIN_PER_MEETING_CHARS = 1_500

        val DAY: DateTimeFormatter = DateTimeFormatter.ofPattern("EEE d MMM", Locale.ENGLISH)

        /**
         * The label pattern gives the day without padding, the full month name and the year, in
         * English whatever the device locale.
         */
        val LABEL: DateTimeFormatter = DateTimeFormatter.ofPattern("d MMMM yyyy", Locale.ENGLISH)

        /** Label for the week starting on [week]. */
        fun label(week: LocalDate): String = LABEL.format(week)
    }
}

// ---------------------------------------------------------------- prose helpers

/** A markdown section, or nothing when there is nothing to report under it. */
private fun StringBuilder.section(heading: String, lines: List<String>) {
    if (lines.isEmpty()) return
    append("## ").append(heading).append('\n')
    for (line in lines) append("- ").append(line).append('\n')
    append('\n')
}

/** A labelled list, or nothing when the list is empty. */
private fun StringBuilder.list(heading: String, lines: List<String>) {
    // Unlike section, this writes no blank line after the list, so consecutive lists sit directly
    // under each other.
    if (lines.isEmpty()) return
    append(heading).append(":\n")
    for (line in lines) append("- ").append(line).append('\n')
}

/**
 * A key that is missing or not an array gives an empty list. Primitive elements keep their text
 * form, so numbers become strings. Non-primitive elements and blank entries are dropped.
 */
private fun JsonObject.strings(key: String): List<String> =
    (this[key] as? JsonArray).orEmpty().mapNotNull { (it as? JsonPrimitive)?.content?.trim()?.takeIf { s -> s.isNotEmpty() } }
