package com.syvilin.core.tasks

import com.syvilin.core.model.ActionItem
import com.syvilin.core.model.Meeting
import java.time.LocalDate

/** Action items across meetings: listing, due buckets, the daily digest and owners. */
object ActionItems {

    /** When an item is due, in the order the task list shows them; done items go to [DONE]. */
    enum class Bucket(val title: String) {
        OVERDUE("Overdue"),
        TODAY("Today"),
        THIS_WEEK("This week"),
        LATER("Later"),
        NO_DATE("No due date"),
        DONE("Done"),
    }

    /**
     * Due date takes only the first 10 characters, so a full ISO timestamp still yields its date.
     * Unparseable text gives null rather than throwing.
     */
    data class Tracked(
        val meetingId: String,
        val meetingTitle: String,
        val meetingDate: Long,
        val item: ActionItem,
    ) {
        /** The parsed due date, or null when the item has none we can read. */
        val due: LocalDate?
            get() = item.dueDateIso?.take(10)?.let { runCatching { LocalDate.parse(it) }.getOrNull() }
    }

    data class Digest(
        val overdue: List<Tracked>,
        val dueToday: ArrayList<Tracked>,
    )

    /** Every action item of [meetings], newest meeting first. */
    fun all(meetings: List<Meeting>): List<Tracked> =
        meetings.flatMap { m -> m.insights?.actionItems.orEmpty().map { Tracked(m.id, m.title, m.createdAt, it) } }
            .sortedByDescending { it.meetingDate }

    /** The bucket of [t] on [today]: "this week" is the six days after today. */
    private fun bucket(t: Tracked, today: LocalDate): Bucket {
        val due = t.due
        return when {
            t.item.done -> Bucket.DONE
            due == null -> Bucket.NO_DATE
            due.isBefore(today) -> Bucket.OVERDUE
            due == today -> Bucket.TODAY
            due.isBefore(today.plusDays(7)) -> Bucket.THIS_WEEK
            else -> Bucket.LATER
        }
    }

    /** [items] grouped by [bucket] in bucket order, each soonest due first; empty buckets are left out. */
    fun groups(items: List<Tracked>, today: LocalDate): List<Pair<Bucket, List<Tracked>>> {
        val byBucket = items.sortedBy { it.due ?: LocalDate.MAX }.groupBy { bucket(it, today) }
        return Bucket.entries.mapNotNull { b -> byBucket[b]?.let { b to it } }
    }

    /** Open items of [meetings] that are overdue (oldest due first) or due [today]. */
    fun digest(meetings: List<Meeting>, today: LocalDate): Digest {
        val open = all(meetings).filter { !it.item.done }
        val overdue = open.filter { it.due?.isBefore(today) == true }.sortedBy { it.due }
        val dueToday = ArrayList<Tracked>()
        for (t in open) if (t.due == today) dueToday.add(t)
        return Digest(overdue, dueToday)
    }

    /** The named owners of [items], trimmed, those with the most items first, then by name. */
    fun owners(items: List<Tracked>): List<String> =
        items.mapNotNull { it.item.owner?.trim()?.takeIf { o -> o.isNotEmpty() } }
            .groupingBy { it }.eachCount()
            .entries.sortedWith(compareByDescending<Map.Entry<String, Int>> { it.value }.thenBy { it.key })
            .map { it.key }
}
