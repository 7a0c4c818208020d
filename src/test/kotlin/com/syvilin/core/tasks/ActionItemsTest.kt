/*
 * Tests ActionItems over one meeting holding the given items, with today fixed at 2026-03-04 so
 * that every due date is relative to it. all flattens items across meetings, groups sorts them
 * into due buckets, digest picks the overdue and due-today items, and owners ranks owner names.
 */
package com.syvilin.core.tasks

import com.syvilin.core.model.ActionItem
import com.syvilin.core.model.Meeting
import com.syvilin.core.model.MeetingInsights
import com.syvilin.core.tasks.ActionItems.Bucket
import org.junit.Assert.assertEquals
import org.junit.Test
import java.time.LocalDate

// Jobs 37 and 38: action items across meetings, by due bucket, and the daily digest.
class ActionItemsTest {
    private val today = LocalDate.of(2026, 3, 4)

    /**
     * Due dates are passed as ISO strings; a null date gives an item with no due date.
     */
    private fun item(id: String, due: LocalDate?, done: Boolean = false, owner: String? = null) =
        ActionItem(id, "task $id", owner = owner, dueDateIso = due?.toString(), done = done)

    private fun meetings(vararg items: ActionItem) =
        listOf(Meeting(id = "m", title = "Sync", createdAt = 1, insights = MeetingInsights(actionItems = items.toList())))

    @Test
    fun itemsFallIntoDueBuckets() {
        // The cases sit on each boundary: two days late is OVERDUE, today is TODAY, six days ahead
        // is THIS_WEEK, seven is LATER, and no date is NO_DATE. A done item goes to DONE even
        // though its date has passed.
        val all = ActionItems.all(meetings(
            item("late", today.minusDays(2)), item("now", today), item("soon", today.plusDays(6)),
            item("later", today.plusDays(7)), item("open", null), item("done", today.minusDays(1), done = true),
        ))
        val groups = ActionItems.groups(all, today).map { (b, list) -> b to list.map { it.item.id } }
        assertEquals(
            listOf(Bucket.OVERDUE to listOf("late"), Bucket.TODAY to listOf("now"), Bucket.THIS_WEEK to listOf("soon"),
                Bucket.LATER to listOf("later"), Bucket.NO_DATE to listOf("open"), Bucket.DONE to listOf("done")),
            groups,
        )
    }

    @Test
    fun digestCountsOpenOverdueAndDueToday() {
        val digest = ActionItems.digest(meetings(
            item("a", today.minusDays(1)), item("b", today.minusDays(5)), item("c", today),
            item("d", today.minusDays(1), done = true), item("e", today.plusDays(1)),
        ), today)
        // b is five days late and a is one day late, so overdue lists the oldest first. d is left
        // out because it is done, and e because it is due tomorrow.
        assertEquals(listOf("b", "a"), digest.overdue.map { it.item.id })
        assertEquals(listOf("c"), digest.dueToday.map { it.item.id })
    }

    @Test
    fun ownersAreTrimmedAndMostLoadedFirst() {
        val all = ActionItems.all(meetings(
            item("1", null, owner = "Ana"), item("2", null, owner = " Bo "), item("3", null, owner = "Bo"),
            item("4", null, owner = " "), item("5", null),
        ))
        // Bo counts twice once the spaces are trimmed and Ana once; the blank owner and the
        // missing one are left out.
        assertEquals(listOf("Bo", "Ana"), ActionItems.owners(all))
    }
}
