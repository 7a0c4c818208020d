package com.syvilin.core.tasks

import com.syvilin.core.model.ActionItem
import java.time.LocalDate

object ActionItems {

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
}
