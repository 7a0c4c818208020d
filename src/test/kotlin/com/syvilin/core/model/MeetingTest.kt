/*
 * Checks two action-item edits on Meeting. Ticking stamps updatedAt only when the done state
 * changes, and editing treats blank text as keep-or-clear.
 */
package com.syvilin.core.model

import java.time.LocalDate
import org.junit.Assert.assertEquals
import org.junit.Test

class MeetingTest {
    private val item = ActionItem("a1", "Send the deck", owner = "Priya", updatedAt = 5)
    /**
     * Two items alike except for id, so a change to a1 can be told apart from one to a2.
     */
    private val meeting = Meeting("m1", "Weekly", 0, insights = MeetingInsights(actionItems = listOf(item, item.copy(id = "a2"))))

    @Test
    fun withActionDoneStampsOnlyAChangedItem() {
        // Only a1 flips, so a2 keeps done false and its stamp of 5.
        val done = meeting.withActionDone("a1", true, now = 99)
        assertEquals(listOf(true to 99L, false to 5L), done.insights!!.actionItems.map { it.done to it.updatedAt })
        // Ticking an item already in that state keeps its time stamp.
        assertEquals(99L, done.withActionDone("a1", true, now = 200).insights!!.actionItems[0].updatedAt)
    }

    @Test
    fun editKeepsTaskWhenBlankAndClearsBlankOwner() {
        // A blank task keeps the old text and a blank owner becomes null. The date fills both
        // dueDate and dueDateIso in ISO form, and edited is set.
        val edited = meeting.editActionItem("a1", "  ", " ", LocalDate.of(2025, 3, 7), now = 42).insights!!.actionItems[0]
        assertEquals(item.copy(owner = null, dueDate = "2025-03-07", dueDateIso = "2025-03-07", edited = true, updatedAt = 42), edited)
    }
}
