package com.syvilin.app.ui.tasks

import com.syvilin.core.tasks.ActionItems.Tracked

/**
 * Builds the per-item "open the source meeting" lambda that [TaskRow] expects:
 * a `() -> Unit` that opens the item's meeting.
 */
fun tasksOpenFromTracked(
    onOpenMeeting: (String) -> Unit,
    tracked: Tracked,
): () -> Unit = { onOpenMeeting(tracked.meetingId) }
