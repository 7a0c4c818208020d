package com.syvilin.core.library

import com.syvilin.core.ai.MeetingType
import com.syvilin.core.model.Meeting
import com.syvilin.core.tasks.ActionItems
import java.time.LocalDate
import java.util.Locale

/** The library list's filter and the choices the rail offers for it. */
object MeetingList {

    /** Filter state for the library list. All fields optional; unset means no filter. */
    data class Filter(
        val needsAttention: Boolean = false,
        val person: String? = null,
        val type: MeetingType? = null,
    )

    /** Named speakers of [meetings], those in the most meetings first, then by name. */
    fun people(meetings: List<Meeting>): List<String> {
        val spelling = LinkedHashMap<String, String>()
        val count = HashMap<String, Int>()
        for (m in meetings) {
            m.speakers.filter { !it.isPlaceholder }.map { it.name.trim() }.filter { it.isNotEmpty() }
                .distinctBy { it.lowercase(Locale.ROOT) }
                .forEach { name ->
                    val key = name.lowercase(Locale.ROOT)
                    spelling.putIfAbsent(key, name)
                    count.merge(key, 1, Int::plus)
                }
        }
        return spelling.keys.sortedWith(compareByDescending<String> { count.getValue(it) }.thenBy { it })
            .map { spelling.getValue(it) }
    }

    /** The types of [meetings] (set, or else guessed), in [MeetingType] order. */
    fun types(meetings: List<Meeting>): List<MeetingType> =
        meetings.map { it.type ?: MeetingType.guess(it) }.distinct().sortedBy { it.ordinal }

    /** How many open action items of [meetings] are overdue or due today. */
    fun dueTasks(meetings: List<Meeting>): Int =
        ActionItems.digest(meetings, LocalDate.now()).let { it.overdue.size + it.dueToday.size }
}
