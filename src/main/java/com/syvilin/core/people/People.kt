package com.syvilin.core.people

import com.syvilin.core.model.Highlight
import com.syvilin.core.model.Meeting
import com.syvilin.core.model.TranscriptStats
import com.syvilin.core.speakers.VoiceProfile
import com.syvilin.core.tasks.ActionItems

import java.util.Locale

/**
 * A directory of people derived from captured meetings. Each meeting's non-placeholder speakers
 * are merged by name with the enrolled voice library, and the action items and highlights
 * attributed to them across the meetings are gathered under their name.
 *
 * Pure and deterministic: same inputs → same output.
 */
object People {
    /** Names that never denote a single person: placeholders, pronouns and groups. */
    val NOT_PEOPLE = setOf(
        "null", "none", "unassigned", "tbd", "n/a", "unknown", "team", "the team", "everyone",
        "all", "we", "us", "someone", "anyone", "group", "unknown speaker", "you", "me", "i",
    )

    /** One appearance: which meeting, when, and how much of it they held the floor. */
    data class Appearance(val meetingId: String, val title: String, val date: Long, val speakingMs: Long)

    data class Person(
        val name: String,
        val meetings: List<Appearance>,
        val openItems: List<ActionItems.Tracked>,
        val doneItems: List<ActionItems.Tracked>,
        val highlights: List<Pair<Appearance, Highlight>>,
        val voiceProfileId: String?,
    ) {
        val lastSeen: Long? get() = meetings.maxOfOrNull { it.date }
    }

    /**
     * Build the directory. Order: most-recently-seen first, then name.
     */
    fun directory(meetings: List<Meeting>, voices: List<VoiceProfile>): List<Person> {
        // Candidate names, keyed case-insensitively, keeping the first spelling seen.
        val candidates = (
            meetings.flatMap { m -> m.speakers.filterNot { it.isPlaceholder }.map { it.name } } +
                voices.map { it.name }
            )
            .map { it.trim() }
            .filter { it.isNotEmpty() }
            .distinctBy { it.lowercase(Locale.ROOT) }

        // key(lowercase) -> display name
        val displayName = HashMap<String, String>()
        // key -> meetings they appear in (one per meeting id, summing speaking time)
        val appearances = HashMap<String, LinkedHashMap<String, Appearance>>()
        val openItems = HashMap<String, MutableList<ActionItems.Tracked>>()
        val doneItems = HashMap<String, MutableList<ActionItems.Tracked>>()
        val highlightsByPerson = HashMap<String, MutableList<Pair<Appearance, Highlight>>>()

        fun appear(key: String, name: String, meeting: Meeting, speakingMs: Long) {
            displayName.putIfAbsent(key, name)
            val byMeeting = appearances.getOrPut(key) { LinkedHashMap() }
            // Repeat visits to the same meeting sum their speaking time, so each meeting appears
            // once per person. Zero-time credits still record the meeting.
            val prev = byMeeting[meeting.id]
            byMeeting[meeting.id] = Appearance(
                date = meeting.createdAt,
                speakingMs = (prev?.speakingMs ?: 0) + speakingMs,
                meetingId = meeting.id,
                title = meeting.title,
            )
        }

        for (m in meetings) {
            // Speaking time per speaker id: from the segments when present, else the stored stats.
            val speakingMs = m.segments.ifEmpty { null }?.let { TranscriptStats.speakingMs(it) }
                ?: m.stats.speakingMs
            for (speaker in m.speakers.filterNot { it.isPlaceholder }) {
                val name = resolve(speaker.name, candidates) ?: continue
                // A speaker id missing from the speaking-time map counts as 0 ms.
                val ms = speakingMs[speaker.id] ?: 0
                appear(key(name), name, m, ms)
            }

            // Meetings without insights still credit their speakers above.
            val insights = m.insights ?: continue

            // Action items, attributed to each named owner and bucketed open/done.
            for (ai in insights.actionItems) {
                val owner = ai.owner ?: continue
                // One owner field can name several people joined by ',', '&', '/' or "and".
                val owners = owner.split(Regex(",|&|/|\\band\\b", RegexOption.IGNORE_CASE))
                    .map { it.trim() }
                    .filter { it.isNotEmpty() }
                // "Sam and Lee" yields two owners. "Sandy" is not split, because "and" must stand
                // as a whole word.
                for (o in owners) {
                    val name = resolve(o, candidates) ?: continue
                    // A named owner is someone tied to this meeting — credit a zero-time appearance.
                    appear(key(name), name, m, 0)
                    val tracked = ActionItems.Tracked(m.id, m.title, m.createdAt, ai)
                    val bucket = if (ai.done) doneItems else openItems
                    // An item with several owners is added to each owner's bucket, so it can
                    // appear under more than one person.
                    bucket.getOrPut(key(name)) { mutableListOf() }.add(tracked)
                }
            }

            // Highlights attributed to a speaker.
            for (h in insights.highlights) {
                val who = h.speaker?.let { resolve(it, candidates) } ?: continue
                appear(key(who), who, m, 0)
                // getValue cannot fail here because appear() has just put this meeting under this
                // key.
                val a = appearances.getValue(key(who)).getValue(m.id)
                highlightsByPerson.getOrPut(key(who)) { mutableListOf() }.add(a to h)
            }
        }

        // List the enrolled voices too, so they show up even with no appearances yet.
        for (v in voices) {
            val name = resolve(v.name, candidates) ?: continue
            displayName.putIfAbsent(key(name), name)
            // People known only from a voice profile get no meetings, so lastSeen is null.
            if (appearances[key(name)] == null) appearances[key(name)] = LinkedHashMap()
        }
        // Keyed by the profile's own name, not the resolved one. If two profiles share a key,
        // associateBy keeps the last.
        val voiceFor = voices.associateBy { key(it.name) }

        // People with a null lastSeen sort last via Long.MIN_VALUE, then by name.
        return displayName.map { (k, name) ->
            val meets = appearances[k].orEmpty().values.sortedByDescending { it.date }
            Person(
                name = name,
                meetings = meets,
                openItems = openItems[k].orEmpty().sortedByDescending { it.meetingDate },
                doneItems = doneItems[k].orEmpty().sortedByDescending { it.meetingDate },
                highlights = highlightsByPerson[k].orEmpty().sortedByDescending { it.first.date },
                voiceProfileId = voiceFor[k]?.id,
            )
        }.sortedWith(
            compareByDescending<Person> { it.lastSeen ?: Long.MIN_VALUE }
                .thenBy { it.name.lowercase(Locale.ROOT) },
        )
    }

    /**
     * Match a raw name/owner string to a canonical candidate, or return it as-is if new;
     * null when it is too short or not a person.
     */
    private fun resolve(raw: String, candidates: List<String>): String? {
        // Trailing punctuation is stripped, so "Sam." and "Sam," match "Sam".
        val name = raw.trim().trim('.', ',')
        // Single characters and placeholder words are dropped. The check uses the trimmed
        // lowercase key, so "TBD" and " Team " are rejected too.
        if (name.length < 2 || key(name) in NOT_PEOPLE) return null
        // Exact (case-insensitive) → the candidate; a unique first-name match → that candidate.
        candidates.firstOrNull { key(it) == key(name) }?.let { return it }
        // A bare first name resolves only when exactly one candidate starts with it. "Ana" with
        // both "Ana Ruiz" and "Ana Lee" present is ambiguous, so it falls through and is returned
        // as its own name.
        candidates.filter { key(it).substringBefore(' ') == key(name) }.singleOrNull()?.let { return it }
        return name
    }

    fun key(s: String) = s.trim().lowercase(Locale.ROOT)
}
